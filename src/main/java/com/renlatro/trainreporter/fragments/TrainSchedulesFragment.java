/*
 * Lists the user's saved train schedules, looks up a train by number, and opens its schedule,
 * status or food order from a row. The list is loaded through updateList into trainSchedules. The
 * adapter keeps its own copy of that list for display. Swiping a row removes it only from the
 * adapter and posts an ItemDeletedEvent; a later ItemRestoredEvent puts it back, while an
 * ItemPermanentDeletedEvent drops it from trainSchedules. Taps and long taps reach the fragment
 * through one IClickHandler, which records selectedSchedule for the options dialog to use.
 */
package com.renlatro.trainreporter.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatro.common.entities.BaseObject;
import org.greenrobot.eventbus.Subscribe;
import com.renlatro.common.interfaces.IClickHandler;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.adapters.MasterTrainAdapter;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.TrainSchedule;
import com.renlatro.trainreporter.events.ItemDeletedEvent;
import com.renlatro.trainreporter.events.ItemPermanentDeletedEvent;
import com.renlatro.trainreporter.events.ItemRestoredEvent;
import com.renlatro.trainreporter.events.SnackBarDismissedEvent;
import com.renlatro.trainreporter.interfaces.IOptionSelectListener;
import com.renlatro.trainreporter.interfaces.ITrainSchedule;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;

import android.support.v7.widget.helper.ItemTouchHelper;

public class TrainSchedulesFragment extends BaseFragment {

    /**
     * Binds each TrainSchedule to an r_pnrdetail row, and hands every row holder the same click
     * handler that the fragment gave it.
     */
    static class TrainSchedulesAdapter extends RecyclerView.Adapter<TrainSchedulesViewHolder>
    {
        private LayoutInflater inflater;
        ArrayList<TrainSchedule> schedules;
        private IClickHandler handler;

        public TrainSchedulesAdapter(Context context, ArrayList<TrainSchedule> schedules, IClickHandler handler)
        {
            inflater = LayoutInflater.from(context);
            // The adapter keeps its own copy, so removing a row leaves the fragment's
            // trainSchedules untouched until the permanent delete.
            this.schedules = new ArrayList<>();
            this.schedules.addAll(schedules);
            this.handler = handler;
        }


        /**
         * Each new holder gets the handler here, so a null handler leaves its rows unclickable,
         * since the holder checks for null before calling it.
         */
        @Override
        public TrainSchedulesViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = inflater.inflate(R.layout.r_pnrdetail,parent,false);
            TrainSchedulesViewHolder viewHolder = new TrainSchedulesViewHolder(view);
            viewHolder.setClickHandler(handler);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(TrainSchedulesViewHolder holder, int position)
        {
            // Position indexes the adapter's own list, not the fragment's trainSchedules.
            TrainSchedule schedule = schedules.get(position);
            holder.trainNumberView.setText(schedule.TrainNo);
            holder.trainNameView.setText(schedule.TrainName);
            holder.journeyDateView.setText(schedule.RunsOn);
            holder.stationFromView.setText(schedule.RunsFromSource);
            holder.stationToView.setText(schedule.RunsTo);
            // Asks the date and destination views to lay out again after their text is replaced on
            // a reused row.
            holder.requestLayout();

            // Runs on every bind, so rows scrolled back into view animate again too.
            Helpers.recyclerAnim(holder.itemView);
        }

        @Override
        public int getItemCount()
        {
            return schedules.size();
        }

        /**
         * Position must be inside the list, or ArrayList.remove throws; notifyItemRemoved lets the
         * rows below it slide up with animation.
         */
        public void remove(int position)
        {
            schedules.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Position may equal the current size, which appends; anything larger throws before any
         * notification.
         */
        public void insert(int position, TrainSchedule object)
        {
            schedules.add(position,object);
            notifyItemInserted(position);
        }
    }

    /**
     * Resolves the row's text views once, and forwards taps on the llWrapper layout to the click
     * handler along with the row's position.
     */
    static class TrainSchedulesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener
    {
        TextView trainNumberView;
        TextView trainNameView;
        TextView journeyDateView;
        TextView stationFromView;
        TextView stationToView;
        IClickHandler clickHandler;

        public TrainSchedulesViewHolder(View itemView)
        {
            super(itemView);
            trainNumberView = (TextView) itemView.findViewById(R.id.txtPNRNumber);
            trainNameView = (TextView) itemView.findViewById(R.id.trainName);
            journeyDateView = (TextView) itemView.findViewById(R.id.journeyDate);
            stationFromView = (TextView) itemView.findViewById(R.id.stationFrom);
            stationToView = (TextView) itemView.findViewById(R.id.stationTo);
            // Listeners sit on the wrapper layout, so the view passed to the handler is that
            // wrapper rather than the whole item view.
            LinearLayout ll = (LinearLayout) itemView.findViewById(R.id.llWrapper);
            ll.setOnClickListener(this);
            ll.setOnLongClickListener(this);
        }

        public IClickHandler getClickHandler() {
            return clickHandler;
        }

        public void setClickHandler(IClickHandler clickHandler) {
            this.clickHandler = clickHandler;
        }

        public void requestLayout()
        {
            journeyDateView.requestLayout();
            stationToView.requestLayout();
        }

        @Override
        public void onClick(View view)
        {
            if(getClickHandler() != null)
            {
                // Sends the row's position in the current layout, which the fragment's handler
                // checks against the adapter size.
                getClickHandler().onItemClicked(view,getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View view)
        {
            if(getClickHandler() != null)
            {
                getClickHandler().onItemLongClicked(view,getLayoutPosition());
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }


    View rootView;
    RecyclerView recyclerView;
    TrainSchedulesAdapter adapter;
    ArrayList<TrainSchedule> trainSchedules;
    AutoCompleteTextView searchEditText;
    ImageButton searchButton;
    /**
     * Set by the row click handlers and read later by optionSelectListener, so an option acts on
     * the row that was last tapped.
     */
    TrainSchedule selectedSchedule;
    IClickHandler clickHandler;
    /**
     * swipedPosition and swipedSchedule are overwritten by each swipe and read back by the restore
     * handler.
     */
    int swipedPosition;
    TrainSchedule swipedSchedule;

    // Swipe left or right
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
    {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
        {
            // Drag directions are 0 and moving is refused, so rows can only be swiped.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
        {
            // Only the latest swiped row is kept for a restore. The permanent delete names its
            // train.
            swipedPosition = viewHolder.getAdapterPosition();
            if(swipedPosition >= adapter.getItemCount())
            {
                return;
            }
            if(swipedPosition >= trainSchedules.size())
            {
                return;
            }
            // trainSchedules still holds every swiped item until its permanent delete, so the row's
            // item is read from the adapter. Type 1 is matched by the onEvent handlers below.
            swipedSchedule = adapter.schedules.get(swipedPosition);
            // The row leaves the adapter before the event is posted, so a restore can reinsert it
            // at swipedPosition.
            adapter.remove(swipedPosition);
            // The train number is the id that the permanent delete handler later matches against
            // TrainNo.
            bus.post(new ItemDeletedEvent(swipedSchedule.TrainNo, 1));
        }
    };

    /**
     * Built from the callback when the fragment is created; it only takes effect once
     * setupRecyclerView attaches it.
     */
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView=inflater.inflate(R.layout.f_trains_schedule, container, false);
        setNavigationId(0);
        setFragmentType(8);
        searchButton = (ImageButton) rootView.findViewById(R.id.imbSearch);
        searchButton.setImageDrawable(FontIconHelper.getFontDrawable(mActivity, MaterialIcons.md_search));
        // Starts empty, so the adapter made in setupRecyclerView shows no rows until updateList
        // finishes loading.
        trainSchedules = new ArrayList<>();
        searchEditText = (AutoCompleteTextView)rootView.findViewById(R.id.etSearch);
        rootRelativeLayout=(RelativeLayout)rootView.findViewById(R.id.rootRelativeLayout);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideSoftKeyboard();
                String query = searchEditText.getText().toString();
                // Accepts the text only when Helpers.getNumeric gives exactly five characters;
                // empty text is rejected before that call.
                if (query.equalsIgnoreCase("") || Helpers.getNumeric(query).length()!=5)
                {
                    showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
                }
                else
                {
                    showDetails();
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                // Searches on any key event or on the Done action. Returning false leaves the
                // default editor handling in place.
                if ((keyEvent != null) || (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    // Reuses the button's validation instead of searching directly.
                    searchButton.callOnClick();
                }
                return false;
            }
        });
        // The dialog is dismissed and the search box cleared before acting, and option types other
        // than 2, 4 and 256 do nothing more. selectedSchedule must already have been set by
        // onItemClicked.
        optionSelectListener=new IOptionSelectListener()
        {
            @Override
            public void onOptionSelect(int requestCode, int optionType, OptionsFragment fragment)
            {
                fragment.dismiss();
                searchEditText.setText("");
                switch (optionType)
                {
                    case 2:
                        // Strips every non-digit from TrainNo before the lookup; the schedule
                        // fragment then opens with the number returned in the result.
                        showTrainSchedule(selectedSchedule.TrainNo.replaceAll("[^0-9]",""), new ITrainSchedule()
                        {
                            @Override
                            public void onSuccess(BaseObject object)
                            {
                                loadTrainScheduleFragment(((TrainSchedule)object).TrainNo);
                            }
                        });
                        break;
                    case 4:
                        // The status lookup gets the digits joined to the train name with a dash.
                        showTrainStatus(selectedSchedule.TrainNo.replaceAll("[^0-9]","") + "-"+ selectedSchedule.TrainName);
                        break;
                    case 256:
                        startActivityFromURLForFoodOrder("train_schedules","",selectedSchedule.TrainNo.replaceAll("[^0-9]",""));
                        break;
                }
            }
        };

        MasterTrainAdapter autoCompleteAdapter= new MasterTrainAdapter(mActivity,R.layout.r_train_autocomplete,this);
        searchEditText.setAdapter(autoCompleteAdapter);

        super.onCreate(savedInstanceState);

        // Must be assigned before setupRecyclerView and updateList, because each adapter captures
        // the handler when it is built, and a null handler makes the rows ignore taps.
        clickHandler = new IClickHandler()
        {
            @Override
            public void onItemClicked(View view, int position)
            {
                // Positions index the adapter's rows, which leave out swiped items still in
                // trainSchedules.
                if(position >= adapter.getItemCount())
                {
                    return;
                }
                selectedSchedule = adapter.schedules.get(position);
                showOptionsDialog(position, 294);
            }

            @Override
            public void onItemLongClicked(View view, int position)
            {
                if(position >= adapter.getItemCount())
                {
                    return;
                }
                selectedSchedule = adapter.schedules.get(position);
                // Copies the text "TrainNo-TrainName" and passes the localized clipboard message
                // with it.
                sendDataToClipBoard(selectedSchedule.TrainNo + "-" + selectedSchedule.TrainName, FontUtils.getLocaleString(R.string.ga_message_clip_board_train_name, "ga_message_clip_board_train_name"));
            }

            @Override
            public void onButtonAction(View view, int position)
            {

            }
        };

        setupRecyclerView();

        // A null object reloads the list without opening any schedule afterward.
        updateList(null);

        setClearButtonForAutoCompleteTextView(searchEditText, true, new ITextChanged()
        {
            @Override
            public void onTextChangedComplete()
            {
                searchEditText.dismissDropDown();
                hideSoftKeyboard();
                searchButton.callOnClick();
            }
        }, 5);

        sendTrack();

        setKeyBoardHideListeners(new AutoCompleteTextView[]{searchEditText}, null);

        // Registration lasts until onDestroy, so events can still arrive while the view is paused;
        // a view made again for the same instance (back navigation) keeps the one registration.
        if (!bus.isRegistered(this)) bus.register(this);

        setNativeAdd(rootView);

        return rootView;
    }



    /**
     * Looks up the typed train number; on success, updateList reloads the saved list and then
     * opens that train's schedule.
     */
    private void showDetails()
    {
        hideSoftKeyboard();
        showTrainSchedule(Helpers.getNumeric(searchEditText.getText().toString()).trim(), new ITrainSchedule()
        {
            @Override
            public void onSuccess(BaseObject object)
            {
                updateList(object);
            }
        });
    }

    /**
     * doTask replaces trainSchedules with the stored schedules. onCompleted then builds a new
     * adapter from them, so every row, swiped ones included, is rebuilt from that list.
     */
    public void updateList(final BaseObject object)
    {
        TaskHelper.runLongTask(new ILongTask()
        {
            @Override
            public void doTask()
            {
                trainSchedules = getAllTrainSchedules();
            }

            @Override
            public void onCompleted()
            {
                // Skips every view update once the activity is gone or finishing.
                if (mActivity==null || mActivity.isFinishing())
                {
                    return;
                }
                searchEditText.setText("");
                adapter = new TrainSchedulesAdapter(mActivity, trainSchedules, clickHandler);
                recyclerView.setAdapter(adapter);
                if(object != null)
                {
                    // The schedule opens only after the list has been reloaded and its new adapter
                    // set.
                    loadTrainScheduleFragment(((TrainSchedule) object).TrainNo);
                }
            }
        });

    }

    /**
     * The adapter set here is not kept in the adapter field; that field is assigned only when
     * updateList completes, and the swipe and click code reads the field.
     */
    void setupRecyclerView()
    {
        recyclerView=(RecyclerView)rootView.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(new TrainSchedulesAdapter(mActivity,trainSchedules, clickHandler));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setHasFixedSize(true);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Subscribe
    public void onEvent(ItemRestoredEvent event)
    {
        // Type 1 marks events that this screen's swipe posted; other types are left to other
        // subscribers.
        if(event.getType() == 1)
        {
            // Subscribe uses EventBus's default posting thread, so the adapter change is moved
            // onto the UI thread.
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run()
                {
                    // Reinserts the latest swiped item at the same index it was swiped from.
                    adapter.insert(swipedPosition, swipedSchedule);
                }
            });
        }
    }

    @Subscribe
    public void onEvent(final ItemPermanentDeletedEvent event)
    {
        // Only the trainSchedules list changes here, because the row already left the adapter when
        // it was swiped.
        if(event.getType() == 1)
        {
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run()
                {
                    // Removes only the first schedule whose TrainNo equals the event id, so a
                    // duplicate train number keeps its later entries.
                    for (int i = 0; i < trainSchedules.size(); i++)
                    {
                        if (trainSchedules.get(i).TrainNo.equals(event.getId()))
                        {
                            trainSchedules.remove(i);
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Posted on every pause, so the bus hears that the snack bar was dismissed whenever this
        // screen leaves the foreground.
        bus.post(new SnackBarDismissedEvent());
    }

    @Override
    public void onDestroy()
    {
        // Unregisters before the base teardown, which pairs with the single registration made in
        // onCreateView.
        bus.unregister(this);
        super.onDestroy();
    }
}
