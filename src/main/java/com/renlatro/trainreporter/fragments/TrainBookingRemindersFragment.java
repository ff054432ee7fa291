/*
 * Shows the stored train-booking reminders in a swipeable list and edits them in a dialog.
 * updateList loads the reminders in a long task and then installs a new adapter that holds its own
 * copy of reminderList. Swiping a row takes it out of the adapter only and posts an
 * ItemDeletedEvent of type 2; a later restore event puts it back, and a permanent-delete event
 * removes it from reminderList and starts the alarm service with alarm_type 3. Saving in the
 * dialog writes the reminder in a long task, then starts the alarm service with alarm_type 2 and
 * the reminder's id, and reloads the list.
 */
package com.renlatro.trainreporter.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renlatro.common.helpers.DateTimeUtils;
import com.renlatro.common.helpers.Json;
import org.greenrobot.eventbus.Subscribe;
import com.renlatro.common.interfaces.IClickHandler;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.IntentServiceBuilder;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.Reminder;
import com.renlatro.trainreporter.events.ItemDeletedEvent;
import com.renlatro.trainreporter.events.ItemPermanentDeletedEvent;
import com.renlatro.trainreporter.events.ItemRestoredEvent;
import com.renlatro.trainreporter.events.ReminderShownEvent;
import com.renlatro.trainreporter.events.SnackBarDismissedEvent;
import com.renlatro.trainreporter.services.TrainReporterAlarmService;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * The fragment is subscribed to the event bus from onCreateView until onDestroy, and each of its
 * three event handlers acts only on type 2 events.
 */
public class TrainBookingRemindersFragment extends BaseFragment {

    View rootView;
    RecyclerView recyclerView;
    ReminderListAdapter adapter;
    ArrayList<Reminder> reminderList;
    /**
     * Holds the reminder from the tapped row, which is the object passed to the edit dialog.
     */
    Reminder selectedReminder;
    TextView heading;
    TextView noDataView;
    IClickHandler clickHandler;
    /**
     * Only the latest swipe is kept, so only it can be restored; a second swipe overwrites it. The
     * permanent delete names its reminder by id.
     */
    int swipedPosition;
    /**
     * The reminder last taken off the adapter by a swipe; the restore handler puts this same
     * object back.
     */
    Reminder swipedReminder;
    /**
     * The reminder the open dialog edits, read by its picker and OK callbacks. For an existing row
     * it is the adapter's own object, so edits change that object in place.
     */
    Reminder editedReminder;
    /**
     * A drag flag of 0 turns off dragging, so only left and right swipes reach this callback.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // The adapter position is checked against both the adapter and reminderList before
            // use, because a stale holder can report a row that is already gone.
            swipedPosition = viewHolder.getAdapterPosition();

            // Ignore positions that no longer exist in the adapter or the list.
            if (swipedPosition >= adapter.getItemCount()) {
                return;
            }
            if (swipedPosition >= reminderList.size()) {
                return;
            }
            // reminderList still holds every swiped reminder until its permanent delete, so the
            // row's reminder is read from the adapter.
            swipedReminder = adapter.reminderItems.get(swipedPosition);
            // Only the adapter's copy loses the row; reminderList keeps it so the permanent-delete
            // handler can still find it by id.
            adapter.remove(swipedPosition);
            // The id is sent as a string and type 2 marks it as a reminder; the restore and delete
            // handlers below filter on the same type.
            bus.post(new ItemDeletedEvent("" + swipedReminder.getId(), 2));
        }
    };
    /**
     * Built once per fragment instance; setupRecyclerView attaches it to each newly inflated list.
     */
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);

    /**
     * The adapter set here is not stored in the adapter field, and the click and swipe handlers
     * read that field. updateList later replaces this adapter and fills the field.
     */
    void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(new ReminderListAdapter(mActivity, reminderList, clickHandler));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setHasFixedSize(true);


        // Attaching again on a recreated view moves the helper to the new RecyclerView, so swipes
        // keep working after the view is rebuilt.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Inflates the layout, builds the click handler before setupRecyclerView so the first adapter
     * gets it, and registers on the bus. The list itself stays empty until onResume runs
     * updateList.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_reminders,
                container, false);
        setNavigationId(0);
        setFragmentType(15);
        super.onCreate(savedInstanceState);


        rootRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rootRelativeLayout);
        reminderList = new ArrayList<>();
        noDataView = (TextView) rootView.findViewById(R.id.noData);

        // Row taps come from ReminderViewHolder.onClick with the holder's layout position, which
        // is checked here against the current adapter.
        clickHandler = new IClickHandler() {
            @Override
            public void onItemClicked(View view, int position) {
                // Positions index the adapter's rows, which leave out swiped reminders still in
                // reminderList.
                if (position >= adapter.getItemCount()) {
                    return;
                }

                selectedReminder = adapter.reminderItems.get(position);
                showReminderDialog(selectedReminder);
            }

            @Override
            public void onItemLongClicked(View view, int position) {

            }

            @Override
            public void onButtonAction(View view, int position) {

            }
        };

        setupRecyclerView();
        heading = (TextView) rootView.findViewById(R.id.heading);
        sendTrack();
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFloatingAction(false);
                // A view tagged 512 opens the dialog with a new Reminder; any other tag only
                // closes the floating action.
                if ((Integer) v.getTag() == 512) {
                    // Add reminder.
                    showReminderDialog(new Reminder());
                }
            }
        };
        // onCreateView can run again on the same instance while the bus registration from the
        // first run lasts until onDestroy, so registering twice is avoided.
        if (!bus.isRegistered(this)) bus.register(this);
        // Posting through the heading view delays showing the floating button by 400 ms.
        heading.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFloatingButton(false);
            }
        }, 400);
        setNativeAdd(rootView);
        return rootView;
    }

    /**
     * An empty reminderList shows the no-data text in place of the list.
     */
    private void setVisibility() {
        if (reminderList.size() > 0) {
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * When nothing has focus, getCurrentFocus returns null, and the resulting exception is
     * swallowed, so the call then does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = null;
        try {
            imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly on screen.
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {

        }
    }


    /**
     * A reminder with an id above 0 is treated as stored and gets the update title; any other
     * reminder is inserted when saved. Any exception while building the dialog is logged and no
     * dialog is shown.
     */
    @SuppressLint("SetTextI18n")
    private void showReminderDialog(Reminder reminder) {
        try {

            final Dialog dialog = new Dialog(mActivity, R.style.Dialog_No_Border);
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlideUpDownAnimation;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater factory = LayoutInflater.from(mActivity);
            final View view = factory.inflate(R.layout.reminder_dialog, null);
            ((LinearLayout) view.findViewById(R.id.cadllMain)).setBackgroundResource(R.drawable.btn_style_roundcorner);

            CardView okButton = (CardView) view.findViewById(R.id.btnOK);
            CardView cancelButton = (CardView) view.findViewById(R.id.btnCancel);

            TextView title = (TextView) view.findViewById(R.id.tvTitle);
            // The resource id and the string key must name the same text, since
            // FontUtils.getLocaleString receives both.
            int stringId = reminder.getId() > 0 ? R.string.ga_text_update_reminder : R.string.ga_text_add_reminder;
            String key = reminder.getId() > 0 ? "ga_text_update_reminder" : "ga_text_add_reminder";
            title.setText(FontUtils.getLocaleString(stringId, key));

            ImageView iconCancel = (ImageView) view.findViewById(R.id.dialog_cancel);
            iconCancel.setImageDrawable(FontIconHelper.getFontDrawable(mActivity, MaterialIcons.md_cancel));
            iconCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            final EditText dateEdit = (EditText) view.findViewById(R.id.etDate);
            final EditText numberOfDaysEdit = (EditText) view.findViewById(R.id.numberOfDays);
            final EditText reminderDateEdit = (EditText) view.findViewById(R.id.etReminderDate);
            final EditText reminderTextEdit = (EditText) view.findViewById(R.id.tvText);
            final SwitchCompat alarmSwitch = (SwitchCompat) view.findViewById(R.id.enableAlarm);
            alarmSwitch.setChecked(reminder.isAlarm());

            // A day count of 0 or below falls back to the allowed number of days from the
            // application settings; for example, a new Reminder shows that setting.
            numberOfDaysEdit.setText((reminder.getNumberOfDays() > 0 ? reminder.getNumberOfDays() : BaseApplication.getInstance().getApplicationSettings().getAllowedNumberOfDays())  + "");
            reminderTextEdit.setText(reminder.getText());
            dateEdit.setText(reminder.getJourneyDate());
            // A reminder time of 0 or below means none is set yet, so the field stays empty and
            // setReminderDate will derive one.
            if (reminder.getReminderTime() > 0) {
                reminderDateEdit.setText(DateTimeUtils.getDateTime(reminder.getReminderTime()));
            }
            // Stored in a field, not a local, because doTask replaces it with the reloaded
            // reminder after an insert.
            editedReminder = reminder;
            numberOfDaysEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Clearing the field refills it with the settings value; that setText triggers
                    // this watcher a second time, which finds the field filled and stops there.
                    if (TextUtils.isEmpty(numberOfDaysEdit.getText())) {
                        numberOfDaysEdit.setText("" + BaseApplication.getInstance().getApplicationSettings().getAllowedNumberOfDays());
                    }
                    setReminderDate(dateEdit, numberOfDaysEdit, reminderDateEdit);
                    hideSoftKeyboard();
                }
            });

            setDateDialogOnEditText(dateEdit, new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                            // Calendar.getInstance starts at the current moment,
                                            // and only the date parts are replaced, so the field
                                            // is filled from the picked day with today's time of
                                            // day.
                                            Calendar c = Calendar.getInstance();
                                            c.set(year, month, dayOfMonth);
                                            dateEdit.setText(DateTimeUtils.getDate(new DateTime(c.getTimeInMillis())));
                                            // The journey date reaches editedReminder only here;
                                            // the OK handler does not read dateEdit.
                                            editedReminder.setJourneyDate(dateEdit.getText().toString());
                                            setReminderDate(dateEdit, numberOfDaysEdit, reminderDateEdit);

                                        }
                                    },
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            hideSoftKeyboard();
                        }
                    },
                    new DateTime(),
                    new DateTime(),
                    null, 0);

            setDateDialogOnEditText(reminderDateEdit, new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                            // The picked day is kept in a Calendar that the time
                                            // listener then finishes. Both the picker and Calendar
                                            // count months from 0, so the month passes straight
                                            // through.
                                            final Calendar c = Calendar.getInstance();
                                            c.set(year, month, dayOfMonth);
                                            // Hour and minute come from the time picker. Seconds
                                            // and milliseconds stay at the values
                                            // Calendar.getInstance gave.
                                            setTimeDialogOnEditText(reminderDateEdit, new TimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                                                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                                    c.set(Calendar.MINUTE, minutes);
                                                    reminderDateEdit.setText(DateTimeUtils.getDateTime(new DateTime(c.getTimeInMillis())));
                                                }
                                            }, new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    hideSoftKeyboard();
                                                }
                                            }, new DateTime(c.getTimeInMillis()));
                                            // Fires the field's click listener right after
                                            // setTimeDialogOnEditText has been applied to it, so
                                            // choosing a date leads straight on to choosing a
                                            // time.
                                            reminderDateEdit.callOnClick();
                                        }
                                    },
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            hideSoftKeyboard();
                        }
                    },
                    new DateTime(),
                    new DateTime(),
                    null, 2);


            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All four fields must be non-empty; otherwise a warning is shown and the
                    // dialog stays open.
                    if (!TextUtils.isEmpty(dateEdit.getText()) && !TextUtils.isEmpty(reminderTextEdit.getText())
                            && !TextUtils.isEmpty(reminderDateEdit.getText()) && !TextUtils.isEmpty(numberOfDaysEdit.getText())) {
                        // Parsing can fail, for example on a day count that is not a whole number
                        // or on a reminder date in a format DateTimeUtils rejects. The error is
                        // logged, the same fill-all-entries text is shown, and nothing is saved.
                        try {
                            editedReminder.setNumberOfDays(Integer.parseInt(numberOfDaysEdit.getText().toString()));
                            editedReminder.setText(reminderTextEdit.getText().toString());
                            editedReminder.setReminderTime(DateTimeUtils.getDateTimeInLong(reminderDateEdit.getText().toString()));
                            editedReminder.setIsAlarm(alarmSwitch.isChecked());
                        } catch (Exception e) {
                            logException(e);
                            showError(FontUtils.getLocaleString(R.string.ga_message_error_fill_all_entries, "ga_message_error_fill_all_entries"));
                            return;
                        }

                        TaskHelper.runLongTask(new ILongTask() {
                            @Override
                            public void doTask() {
                                // Only a reminder with a positive id is updated; anything else is
                                // inserted.
                                if (editedReminder.getId() > 0) {
                                    updateReminder(editedReminder);
                                } else {
                                    insertReminder(editedReminder);
                                    // After an insert, editedReminder is replaced with the result
                                    // of getLastReminder and flagged new. onCompleted then reads
                                    // its id for the alarm service and its flag to pick the
                                    // message.
                                    editedReminder = getLastReminder();
                                    editedReminder.setNew(true);
                                }
                            }

                            @Override
                            public void onCompleted() {
                                // alarm_type 2 with the reminder id is sent after every save,
                                // whether it was an update or an insert.
                                new IntentServiceBuilder.Builder().serviceClass(TrainReporterAlarmService.class)
                                        .put("alarm_type", 2)
                                        .put("id", editedReminder.getId())
                                        .build().start();

                                if (!editedReminder.isNew()) {
                                    showInfo(FontUtils.getLocaleString(R.string.ga_message_reminder_updated, "ga_message_reminder_updated"));
                                } else {
                                    showInfo(FontUtils.getLocaleString(R.string.ga_message_new_reminder, "ga_message_new_reminder"));
                                }

                                // The list is rebuilt from the stored reminders rather than
                                // patched, so the saved row appears with its stored values.
                                updateList();
                                dialog.dismiss();

                            }
                        });
                    } else {
                        showWarning(FontUtils.getLocaleString(R.string.ga_message_error_fill_all_entries, "ga_message_error_fill_all_entries"));
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The width is set to MATCH_PARENT after the content view and before show, so the
            // dialog opens at full width.
            dialog.setContentView(view);
            (dialog.getWindow().getAttributes()).width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.show();
        } catch (Exception e) {
            Helpers.logDebug(e);
            logException(e);
        }
    }

    /**
     * Keeps the reminder-date field in step with the journey date and day count. Nothing happens
     * while the journey date is empty.
     */
    private void setReminderDate(final EditText dateEdit, final EditText numberOfDaysEdit, final EditText reminderDateEdit) {
        hideSoftKeyboard();
        hideKeyboard();
        if (TextUtils.isEmpty(dateEdit.getText())) {
            return;
        }

        DateTime date;
        // Only an empty reminder field gets a date derived from the journey date. A filled one is
        // parsed again and kept, or replaced by the current time if it will not parse, so changing
        // the day count does not move a reminder date that is already set.
        if (TextUtils.isEmpty(reminderDateEdit.getText().toString())) {
            date = getInitialDate(dateEdit, numberOfDaysEdit);
        } else {
            try {
                date = DateTimeUtils.getDate(reminderDateEdit.getText().toString());
            } catch (Exception e) {
                date = new DateTime();
            }
        }
        reminderDateEdit.setText(DateTimeUtils.getDateTime(date));
        // Registers the picker on the reminder field again, this time opening at the date just
        // computed instead of today.
        setDateDialogOnEditText(reminderDateEdit, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                        final Calendar c = Calendar.getInstance();
                                        c.set(year, month, dayOfMonth);
                                        setTimeDialogOnEditText(reminderDateEdit, new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                                c.set(Calendar.MINUTE, minutes);
                                                reminderDateEdit.setText(DateTimeUtils.getDateTime(new DateTime(c.getTimeInMillis())));
                                            }
                                        }, new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                hideSoftKeyboard();
                                            }
                                        }, new DateTime(c.getTimeInMillis()));
                                        reminderDateEdit.callOnClick();
                                    }
                                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        hideSoftKeyboard();
                    }
                },
                date,
                new DateTime(),
                null, 2);
    }

    /**
     * Counts back the entered number of days from the journey date and adds 7 hours and 55
     * minutes. For example, with 3 days and a journey date parsed at midnight on day D, the result
     * is day D minus 3 at 07:55.
     */
    private DateTime getInitialDate(EditText dateEdit, EditText numberOfDaysEdit) {
        DateTime temp = DateTimeUtils.getDate(dateEdit.getText().toString())
                .minusDays(TextUtils.isEmpty(numberOfDaysEdit.getText()) ? 0 : Integer.parseInt(numberOfDaysEdit.getText().toString()))
                .plusHours(7)
                .plusMinutes(55);

        // A computed time that is already past is replaced by the current time, so the suggested
        // reminder is never earlier than now.
        final DateTime date = temp.isBefore(new DateTime()) ? new DateTime() : temp;
        return TextUtils.isEmpty(dateEdit.getText()) ? new DateTime() : date;
    }

    /**
     * Puts back the last swiped reminder when the deletion is undone. Only swipedPosition and
     * swipedReminder are used, so only the latest swipe can be restored.
     */
    @Subscribe
    public void onEvent(ItemRestoredEvent event) {

        // Bus subscribers may run on the posting thread, so the adapter change is moved onto the
        // UI thread.
        if (event.getType() == 2) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The latest swiped reminder is put back at the same row of the adapter.
                    adapter.insert(swipedPosition, swipedReminder);
                }
            });
        }

    }

    /**
     * Finalises a swipe deletion: the reminder is found in reminderList by comparing its id as a
     * string with the event id.
     */
    @Subscribe
    public void onEvent(final ItemPermanentDeletedEvent event) {

        if (event.getType() == 2) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Reminder reminder = null;
                    // The loop keeps the last match. With no match, reminder stays null and
                    // remove(null) leaves the list unchanged.
                    for (Reminder item : reminderList) {
                        if (("" + item.getId()).equals(event.getId())) reminder = item;
                    }
                    reminderList.remove(reminder);
                    // alarm_type 3 receives the whole reminder as JSON, since the service is given
                    // the object and not just its id.
                    new IntentServiceBuilder.Builder().serviceClass(TrainReporterAlarmService.class)
                            .put("alarm_type", 3)
                            .put("reminder", Json.serialize(reminder))
                            .build().start();
                }
            });
        }
    }

    /**
     * Posting SnackBarDismissedEvent when the fragment pauses lets the bar showing the pending
     * delete be closed while the screen is away.
     */
    @Override
    public void onPause() {
        super.onPause();
        bus.post(new SnackBarDismissedEvent());
    }

    /**
     * Calls the ReminderShownEvent handler directly, so every resume reloads the list from
     * storage.
     */
    @Override
    public void onResume() {
        super.onResume();
        onEvent(new ReminderShownEvent(""));
    }

    @Subscribe
    public void onEvent(ReminderShownEvent event) {
        updateList();
    }

    /**
     * Unregistering here matches the registration guarded in onCreateView.
     */
    @Override
    public void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }

    /**
     * doTask replaces reminderList with a freshly loaded list. onCompleted then builds a new
     * adapter from it, which drops any swiped rows still waiting for their permanent delete.
     */
    public void updateList() {
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                reminderList = getAllReminders();
            }

            @Override
            public void onCompleted() {
                // The task can finish after the activity is gone or finishing, in which case the
                // views are not touched.
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                // The adapter copies reminderList, so later swipes change only the adapter's rows.
                adapter = new ReminderListAdapter(mActivity, reminderList, clickHandler);
                recyclerView.setAdapter(adapter);
                setVisibility();
            }
        });

    }

    /**
     * Passes row taps to the shared IClickHandler. The handler is set by the adapter after
     * construction, so a holder without one ignores clicks.
     */
    static class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        IClickHandler clickHandler;
        TextView reminderTimeView;
        TextView reminderTextView;

        public ReminderViewHolder(View view) {
            super(view);
            reminderTimeView = (TextView) view.findViewById(R.id.reminderTime);
            reminderTextView = (TextView) view.findViewById(R.id.reminderText);
            LinearLayout wrapper = (LinearLayout) view.findViewById(R.id.llWrapper);
            wrapper.setOnClickListener(this);

        }

        public void requestLayout() {
            reminderTimeView.requestLayout();
            reminderTextView.requestLayout();
        }

        public IClickHandler getClickHandler() {
            return clickHandler;
        }

        public void setClickHandler(IClickHandler clickHandler) {
            this.clickHandler = clickHandler;
        }

        /**
         * Within this code the holder listens only on the llWrapper layout, so taps arrive as item
         * clicks. Any ImageButton that uses the holder as its listener would go to onButtonAction.
         */
        @Override
        public void onClick(View view) {
            Helpers.logDebug("On Click is called" + view.toString());
            if (null != getClickHandler()) {
                if (view instanceof ImageButton) {
                    getClickHandler().onButtonAction(view, getLayoutPosition());
                } else {
                    getClickHandler().onItemClicked(view, getLayoutPosition());
                }

            }
        }


    }

    /**
     * Works on its own copy of the reminders, so remove and insert never change the fragment's
     * reminderList.
     */
    public static class ReminderListAdapter extends RecyclerView.Adapter<ReminderViewHolder> {

        ArrayList<Reminder> reminderItems;
        private LayoutInflater inflater;
        IClickHandler clickHandler;

        public ReminderListAdapter(Context context, ArrayList<Reminder> reminderItems, IClickHandler cl) {
            inflater = LayoutInflater.from(context);
            // Copying the list means the fragment reading reminderItems sees the rows as shown,
            // with swiped ones left out.
            this.reminderItems = new ArrayList<>();
            this.reminderItems.addAll(reminderItems);
            clickHandler = cl;
        }

        @Override
        public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.r_reminder, parent, false);
            ReminderViewHolder viewHolder =
                    new ReminderViewHolder(view);
            viewHolder.setClickHandler(clickHandler);
            return viewHolder;
        }

        /**
         * The row shows the reminder text and its time formatted through DateTimeUtils, and the
         * entry animation runs on every bind, including when a recycled view is rebound.
         */
        @Override
        public void onBindViewHolder(ReminderViewHolder holder, int position) {
            Reminder current = reminderItems.get(position);
            holder.reminderTextView.setText(current.getText());
            holder.reminderTimeView.setText(DateTimeUtils.getDateTime(current.getReminderTime()));

            holder.requestLayout();
            Helpers.recyclerAnim(holder.itemView);
        }

        @Override
        public int getItemCount() {
            return reminderItems.size();
        }

        /**
         * Removes the row and notifies the RecyclerView, which animates the change without
         * rebinding the other rows.
         */
        public void remove(int position) {
            reminderItems.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * The position must be between 0 and the current row count; ArrayList.add throws
         * IndexOutOfBoundsException otherwise.
         */
        public void insert(int position, Reminder reminder) {
            reminderItems.add(position, reminder);
            notifyItemInserted(position);
        }
    }

}
