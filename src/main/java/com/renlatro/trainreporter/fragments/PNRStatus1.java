/*
 * Shows the stored PNR list in a RecyclerView and lets the user look up a new ten-digit PNR. A
 * search opens PnrStatusActivity. Its JSON result comes back through onActivityResult, and
 * updateList saves the entry and rebuilds the adapter from getAllPNRDetail. Row taps set
 * selectedPnr and open an options dialog, whose choice is handled by optionSelectListener. A swipe
 * removes a row only from the adapter's copy and posts ItemDeletedEvent; a later ItemRestoredEvent
 * puts it back in the adapter, while ItemPermanentDeletedEvent drops it from pnrList. The fragment
 * registers on the bus at the end of onCreateView and unregisters in onDestroyView.
 */
package com.renlatro.trainreporter.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.helpers.Json;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.renlatro.common.interfaces.IClickHandler;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.activities.PnrStatusActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.AnalyticsBundleBuilder;
import com.renlatro.trainreporter.entities.PNRStatusData;
import com.renlatro.trainreporter.entities.TrainSchedule;
import com.renlatro.trainreporter.events.ItemDeletedEvent;
import com.renlatro.trainreporter.events.ItemPermanentDeletedEvent;
import com.renlatro.trainreporter.events.ItemRestoredEvent;
import com.renlatro.trainreporter.events.PnrStatusEvent;
import com.renlatro.trainreporter.events.SmsReadCompleteEvent;
import com.renlatro.trainreporter.events.SnackBarDismissedEvent;
import com.renlatro.trainreporter.interfaces.IOptionSelectListener;
import com.renlatro.trainreporter.interfaces.IPnrStatusHandler;
import com.renlatro.trainreporter.interfaces.ITrainSchedule;
import com.renlatro.trainreporter.responses.PNRStatusResponse;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.support.v7.widget.helper.ItemTouchHelper;

public class PNRStatus1 extends BaseFragment {

    private static final String SHOW_PNR_SCAN = "Show_PNR_SCAN_V2";
    View rootView;
    AutoCompleteTextView searchField;
    ImageButton searchButton, messageButton;
    ImageView smsReadIcon;
    PNRListAdapter adapter;
    /**
     * Rows as read from storage by updateList. The field is replaced as a whole on each reload,
     * while each adapter works on its own copy, so the two can differ after a swipe.
     */
    ArrayList<PNRStatusData> pnrList;
    RecyclerView recyclerView;
    /**
     * Set by a row click or long click and read later by optionSelectListener when the dialog
     * reports a choice, so a row must be tapped before any option is handled.
     */
    PNRStatusData selectedPnr;
    /**
     * Counts heading taps; it is reset to 0 in onCreateView and again when the count passes 10.
     */
    int clickCount;
    /**
     * Taken from the activity once in onCreateView and handed to every adapter, which marks rows
     * whose number appears in it.
     */
    ArrayList<String> updatedPnrs;
    private String url;
    /**
     * Together with swipedPnr, this holds a single swipe. A second swipe before its restore event
     * overwrites both, so only the latest row can be put back.
     */
    int swipedPosition;
    PNRStatusData swipedPnr;

    // Swipe left or right removes an entry
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {


        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false refuses every drag move, so rows can only be swiped, never
            // reordered.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            // Only the latest swiped row is kept for a restore. The permanent delete names its PNR.
            swipedPosition = holder.getAdapterPosition();
            // Bails out when the holder's position lies past the end of either list, before any
            // entry is read or removed.
            if(swipedPosition >= adapter.getItemCount()){
                return;
            }
            if(swipedPosition >= pnrList.size()){
                return;
            }
            // The adapter works on its own copy of the list, so removing from the adapter leaves
            // pnrList untouched. The two lists differ by the swiped entries until a restore or
            // permanent-delete event arrives, so the row's entry is read from the adapter.
            swipedPnr = adapter.getArrayList().get(swipedPosition);
            adapter.remove(swipedPosition);
            // Type 0 is the same type that the restore and permanent-delete handlers below check,
            // so only replies for this list act on it.
            bus.post(new ItemDeletedEvent(swipedPnr.PNRNumber, 0));
        }
    };
    IClickHandler clickHandler;
    /**
     * Built from swipeCallback when the field is set up, and attached to the list in
     * setupRecyclerView.
     */
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
    TextView heading;

    /**
     * Called with pnrList still empty. The adapter made here is not stored in the adapter field;
     * that field and the visible rows come from updateList's onCompleted.
     */
    void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(new PNRListAdapter(mActivity, pnrList, clickHandler, updatedPnrs));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setHasFixedSize(true);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The order of steps matters here: pnrList and clickHandler must exist before
        // setupRecyclerView, because the adapter copies the list and the handler reference when it
        // is built.
        rootView = inflater.inflate(R.layout.f_pnrstatus1, container, false);
        setNavigationId(0);
        setFragmentType(6);
        clickCount = 0;
        super.onCreate(savedInstanceState);
        searchField = (AutoCompleteTextView) rootView.findViewById(R.id.etSearch);
        searchButton = (ImageButton) rootView.findViewById(R.id.imbSearch);
        messageButton = (ImageButton) rootView.findViewById(R.id.imbMessage);
        smsReadIcon = (ImageView) rootView.findViewById(R.id.pnrSMSRead);

        messageButton.setImageDrawable(FontIconHelper.getFontDrawable(mActivity, MaterialIcons.md_message));
        searchButton.setImageDrawable(FontIconHelper.getFontDrawable(mActivity, MaterialIcons.md_search));
        smsReadIcon.setImageDrawable(FontIconHelper.getFontDrawable(mActivity, MaterialIcons.md_inbox));

        rootRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rootRelativeLayout);

        try {
            // The result is passed to PnrStatusActivity and to handleError. If getDecoded throws,
            // url keeps its default null.
            url = Helpers.getDecoded("aHR0cDovL3d3dy5pbmRpYW5yYWlsLmdvdi5pbi9lbnF1aXJ5L1BOUi9QbnJFbnF1aXJ5Lmh0bWw/bG9jYWxlPWVu");
        } catch (UnsupportedEncodingException e) {
        }
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is lowercased before it is handed to callSMS.
                smsText = searchField.getText().toString().toLowerCase(Locale.getDefault());
                callSMS(smsText);
            }
        });
        smsReadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readSMS();
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                                          KeyEvent keyEvent) {
                // Runs the search on the IME Done action, or whenever a key event comes with the
                // action, such as a hardware Enter. Returning false leaves the default editor
                // handling in place.
                if (keyEvent != null || actionId == EditorInfo.IME_ACTION_DONE) {
                    searchButton.callOnClick();
                }
                return false;
            }
        });

        updatedPnrs = mActivity.getUpdatedPNR();
        if (updatedPnrs != null) {
            logDebug("updatedPNR");
            logDebug(updatedPnrs);
        }
        // Clearing the activity's copy means the updated-PNR markers are taken by this view only
        // once.
        mActivity.setUpdatedPNR(null);
        // Every branch reads selectedPnr, which the row click handler set before the dialog
        // opened.
        optionSelectListener = new IOptionSelectListener() {
            @Override
            public void onOptionSelect(int requestCode, int option, OptionsFragment optionsFragment) {
                // The field is cleared before the option runs, so case 1 can put an SMS-synced PNR
                // number back into it.
                searchField.setText("");
                optionsFragment.dismiss();
                switch (option) {
                    case 256:
                        startActivityFromURLForFoodOrder("pnr_list", selectedPnr.PNRNumber, "");
                        break;
                    case 4:
                        if (selectedPnr.IsSmsSynced) {
                            // Non-digits are stripped from the train number: "#12 345" gives
                            // "12345". Entries not synced from SMS also get "-" plus the train
                            // name appended.
                            showTrainStatus(selectedPnr.TrainNumber.replaceAll("[^0-9]", ""));
                        } else {
                            showTrainStatus(selectedPnr.TrainNumber.replaceAll("[^0-9]", "") + "-" + selectedPnr.TrainName);
                        }
                        break;
                    case 2:
                        // An empty train number cannot load a schedule, so a warning is shown and
                        // the entry is logged. Otherwise the schedule fragment opens with the
                        // TrainNo from the loaded schedule.
                        if (TextUtils.isEmpty(selectedPnr.TrainNumber)) {
                            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_no_schedule, "ga_message_error_no_schedule"));
                            logMessage(Json.serialize(selectedPnr));
                            logException(new Exception("Train Number is empty"));
                        } else {
                            showTrainSchedule(selectedPnr.TrainNumber.replaceAll("[^0-9]", ""), new ITrainSchedule() {
                                @Override
                                public void onSuccess(BaseObject data) {
                                    TrainSchedule trainSchedule = (TrainSchedule) data;
                                    loadTrainScheduleFragment(trainSchedule.TrainNo);
                                }
                            });
                        }
                        break;
                    case 1:
                        // SMS-synced entries are only put back into the search field. Other
                        // entries open their stored details directly.
                        if (selectedPnr.IsSmsSynced) {
                            searchField.setText(selectedPnr.PNRNumber);
                        } else {
                            showPNRDetails(selectedPnr);
                        }
                        break;
                }
            }
        };

        pnrList = new ArrayList<>();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // The text is lowercased and stripped to digits: "PNR 123-456-7890" becomes
                // "1234567890", which has 10 digits and starts the lookup, while "12345" or an
                // empty field shows the warning.
                String pnrNumber = searchField.getText().toString().toLowerCase(Locale.getDefault());
                if (!TextUtils.isEmpty(pnrNumber)) {
                    pnrNumber = pnrNumber.replaceAll("[^0-9]", "");
                }
                if (pnrNumber.equalsIgnoreCase("") || pnrNumber.length() != 10) {
                    showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_pnr, "ga_message_error_enter_pnr"));
                } else {
                    Intent i = new Intent(mActivity, PnrStatusActivity.class);
                    i.putExtra("pnr", pnrNumber);
                    i.putExtra("url", url);
                    // Request code 1 is the only code that onActivityResult acts on.
                    startActivityForResult(i, 1);
                }
            }
        });
        clickHandler = new IClickHandler() {
            @Override
            public void onItemClicked(View view, int position) {
                // Positions come from the row's layout position, so they index the adapter's
                // rows, which leave out swiped entries still in pnrList.
                if(position >= adapter.getItemCount()){
                    return;
                }
                selectedPnr = adapter.getArrayList().get(position);
                showOptionsDialog(position, 295);
            }

            @Override
            public void onItemLongClicked(View view, int position) {
                if(position >= adapter.getItemCount()){
                    return;
                }
                selectedPnr = adapter.getArrayList().get(position);
                // A long press copies the PNR number to the clipboard with a localized message,
                // without opening the dialog.
                sendDataToClipBoard(selectedPnr.PNRNumber, FontUtils.getLocaleString(R.string.ga_message_clip_board_pnr, "ga_message_clip_board_pnr"));
            }

            @Override
            public void onButtonAction(View view, int position) {

            }
        };

        // This must come after clickHandler is assigned; otherwise the first adapter would hold a
        // null handler.
        setupRecyclerView();

        // A null argument saves nothing and only loads the stored list into a new adapter.
        updateList(null);
        // The callback closes the dropdown and the keyboard, then runs the same search as the
        // button.
        setClearButtonForAutoCompleteTextView(searchField, true, new ITextChanged() {
            @Override
            public void onTextChangedComplete() {
                searchField.dismissDropDown();
                hideSoftKeyboard();
                searchButton.callOnClick();
            }
        }, 10);
        heading = (TextView) rootView.findViewById(R.id.heading);
        // Tapping the heading more than 10 times toggles debug mode and restarts the app
        heading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                // The 11th tap triggers this. The negated debug flag and the database copy are
                // done before doRestart, so both are in place when the app comes back.
                if (clickCount > 10) {
                    clickCount = 0;
                    Helpers.saveBooleanAsPreference("TrainReporterPrefFile", "TR_ISDEBUG", !BaseApplication.getInstance().isDebug());
                    mActivity.subscribeToDebugChannel();
                    BaseApplication.getInstance().getDataBaseHelper().copyDatabaseToSD();
                    Helpers.doRestart(mActivity);
                }
            }
        });
        sendTrack();
        // Registering last means events only arrive once the views and handlers above exist. It is
        // paired with the unregister in onDestroyView.
        bus.register(this);
        setNativeAdd(rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 is handled. A missing Intent or bad JSON
        // throws inside the try and is logged by the catch below.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            try {
                String response = data.getStringExtra("result");
                // The activity returns a serialized PnrStatusEvent in the "result" extra.
                // isErrorOccurred picks which single handler method receives it.
                PnrStatusEvent pnrResult = Json.deSerialize(response, PnrStatusEvent.class);
                IPnrStatusHandler pnrStatusHandler = new IPnrStatusHandler() {
                    @Override
                    public void onSuccess(BaseObject data) {
                        PNRStatusResponse result = (PNRStatusResponse) data;
                        // A null response or one without IsSuccess takes the failure path and
                        // shows a generic message built from the response.
                        if (result != null && result.IsSuccess) {
                            logEvent(AnalyticsBundleBuilder.builder().with("search_term", searchField.getText().toString()).with("origin", "PNR status").with("destination", "Success").build());
                            logSuccessEvent(10);
                            // The saved PNR number is the digits of the search field text. It must
                            // be read before the field is cleared on the next line.
                            result.Data.PNRNumber = searchField.getText().toString().replaceAll("[^0-9]", "");
                            searchField.setText("");
                            // Saves or updates the entry, reloads the list, then opens the entry's
                            // details.
                            updateList(result.Data);
                        } else {
                            logFailureEvent(10);
                            showError(Helpers.getGenericErrorMessage(result));
                        }
                    }

                    @Override
                    public void onError(ErrorData error){
                        logFailureEvent(6);
                        logEvent(AnalyticsBundleBuilder.builder().with("search_term", searchField.getText().toString()).with("origin", "PNR status").with("destination", "Failure").build());
                        // The error and the lookup url go to handleError after the failure is
                        // logged.
                        handleError(error, url);
                    }
                };
                if(pnrResult.isErrorOccurred()){
                    pnrStatusHandler.onError(pnrResult.getErrorData());
                }else{
                    pnrStatusHandler.onSuccess(pnrResult.getStatusResponse());
                }

            } catch (Exception e) {
                // Any exception, whether from deserializing or from a handler, is logged and
                // leaves the list unchanged.
                logException(e);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is posted on every pause, while the view and its bus registration still exist.
        bus.post(new SnackBarDismissedEvent());
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops the handlers below from touching views
        // that no longer exist.
        bus.unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SmsReadCompleteEvent event) {
        // The progress dialog is closed first, whatever the count. A count of 3, for example,
        // reloads the list from storage and shows a message formatted with 3, while 0 or less
        // shows the no-PNR message.
        dismissProgressDialog();
        if (event.getData() > 0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateList(null);
                    showInfo(String.format(FontUtils.getLocaleString(R.string.ga_message_number_of_pnr_found, "ga_message_number_of_pnr_found"), Integer.valueOf(event.getData())));
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInfo(FontUtils.getLocaleString(R.string.ga_message_no_pnr_found, "ga_message_no_pnr_found"));
                }
            });
        }
    }

    @Subscribe
    public void onEvent(ItemRestoredEvent event) {
        // This subscriber has no thread mode, so the adapter change is moved onto the UI thread.
        if (event.getType() == 0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The entry is still in pnrList, because only the adapter copy lost it on
                    // swipe. Putting it back in the adapter brings the two lists in line again.
                    adapter.insert(swipedPosition, swipedPnr);
                }
            });
        }
    }

    @Subscribe
    public void onEvent(final ItemPermanentDeletedEvent event) {
        if (event.getType() == 0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first entry whose PNRNumber equals the event id is removed; the
                    // break leaves any later duplicates in place. The adapter row was already
                    // removed at swipe time.
                    for (int i = 0; i < pnrList.size(); i++) {
                        if (pnrList.get(i).PNRNumber.equals(event.getId())) {
                            pnrList.remove(i);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * doTask does the storage work and onCompleted does the view work. A null pnrData only reloads
     * the list; a non-null one is updated if its PNRNumber is already stored and inserted
     * otherwise.
     */
    public void updateList(final PNRStatusData pnrData) {
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                if(pnrData != null){
                    PNRStatusData data = getPNRDetail(pnrData.PNRNumber);
                    // IsSmsSynced is cleared before saving, so an entry found by lookup is handled
                    // as a non-SMS entry by the option dialog.
                    pnrData.IsSmsSynced = false;
                    if (data != null) {
                        updatePNRDetail(pnrData);
                    }else{
                        insertPNRDetail(pnrData);
                    }
                }
                pnrList = getAllPNRDetail();
            }

            @Override
            public void onCompleted() {
                // View work is skipped once the activity is gone or finishing, though the entry
                // has already been saved.
                if(mActivity == null || mActivity.isFinishing()){
                    return;
                }
                // A fresh adapter copies the reloaded list, so any rows removed from the old
                // adapter by swipes show again unless storage lost them.
                adapter = new PNRListAdapter(mActivity, pnrList, clickHandler, updatedPnrs);
                recyclerView.setAdapter(adapter);
                if(pnrData != null){
                    // Details open only for an entry just saved from a lookup, not for plain
                    // reloads.
                    showPNRDetails(pnrData);
                }
            }
        });


    }

    /**
     * The whole row wrapper takes clicks and long clicks and forwards the holder's layout position
     * to the shared handler. Nothing happens while no handler is set.
     */
    static class PNRListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


        TextView pnrNumberText, trainNameText, journeyDateText, fromStationText, toStationText, statusText;
        IClickHandler clickHandler;

        public PNRListItemViewHolder(View rowView) {
            super(rowView);
            pnrNumberText = (TextView) rowView.findViewById(R.id.txtPNRNumber);
            trainNameText = (TextView) rowView.findViewById(R.id.trainName);
            journeyDateText = (TextView) rowView.findViewById(R.id.journeyDate);
            fromStationText = (TextView) rowView.findViewById(R.id.stationFrom);
            toStationText = (TextView) rowView.findViewById(R.id.stationTo);
            statusText = (TextView) rowView.findViewById(R.id.txtStatus);
            LinearLayout llWrapper = (LinearLayout) rowView.findViewById(R.id.llWrapper);
            llWrapper.setOnClickListener(this);
            llWrapper.setOnLongClickListener(this);
        }

        public void requestLayout() {
            // Asks the date and destination views to lay out again after the texts are rebound.
            journeyDateText.requestLayout();
            toStationText.requestLayout();
        }

        public IClickHandler getClickHandler() {
            return clickHandler;
        }

        public void setClickHandler(IClickHandler clickHandler) {
            this.clickHandler = clickHandler;
        }

        @Override
        public void onClick(View v) {
            Helpers.logDebug("On Click is called" + v.toString());
            if (getClickHandler() != null) {
                getClickHandler().onItemClicked(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (getClickHandler() != null) {
                getClickHandler().onItemLongClicked(view, getLayoutPosition());
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    /**
     * The constructor copies the given list into items, so remove and insert change only this copy
     * and never the caller's list.
     */
    public static class PNRListAdapter extends RecyclerView.Adapter<PNRListItemViewHolder> {
        private LayoutInflater inflater;
        ArrayList<PNRStatusData> items;
        IClickHandler clickHandler;
        List<String> updatedPnrs;

        public PNRListAdapter(Context applicationContext, ArrayList<PNRStatusData> pnrList, IClickHandler clickHandler, List<String> updatedPnrs) {
            inflater = LayoutInflater.from(applicationContext);
            items = new ArrayList<>();
            items.addAll(pnrList);
            this.clickHandler = clickHandler;
            this.updatedPnrs = updatedPnrs;
        }

        public ArrayList<PNRStatusData> getArrayList() {
            return items;
        }

        @Override
        public PNRListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.r_pnrdetail, parent, false);
            PNRListItemViewHolder pViewHolder = new PNRListItemViewHolder(view);
            pViewHolder.setClickHandler(clickHandler);
            return pViewHolder;
        }

        @Override
        public void onBindViewHolder(PNRListItemViewHolder holder, int position) {
            PNRStatusData item = items.get(position);
            boolean isUpdated = false;
            // The marker is reset to INVISIBLE before the check because holders are reused.
            // INVISIBLE keeps its space, so rows line up with or without it.
            holder.statusText.setVisibility(View.INVISIBLE);
            if (updatedPnrs != null) {
                for (String updatedPnr : updatedPnrs) {
                    // A row is marked when its PNR number matches any entry in updatedPnrs,
                    // ignoring case. A null updatedPnrs marks no rows.
                    if (item.PNRNumber.equalsIgnoreCase(updatedPnr)) {
                        isUpdated = true;
                        break;
                    }
                }
            }
            holder.pnrNumberText.setText(item.PNRNumber);
            if (isUpdated) {
                holder.statusText.setVisibility(View.VISIBLE);
            }
            holder.trainNameText.setText(item.TrainName);
            holder.journeyDateText.setText(item.BoardingDate);
            holder.fromStationText.setText(item.From);
            holder.toStationText.setText(item.To);

            holder.pnrNumberText.setText(item.PNRNumber);
            holder.trainNameText.setText(item.TrainName);
            holder.journeyDateText.setText(item.BoardingDate);
            holder.fromStationText.setText(item.From);
            holder.toStationText.setText(item.To);
            holder.requestLayout();
            Helpers.recyclerAnim(holder.itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Removal notifies only the changed position, so RecyclerView animates that single row
         * instead of rebinding the list.
         */
        public void remove(int position) {
            items.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Insertion shifts the later rows down by one and notifies only the new position.
         */
        public void insert(int position, PNRStatusData pnrData) {
            items.add(position, pnrData);
            notifyItemInserted(position);
        }
    }

}
