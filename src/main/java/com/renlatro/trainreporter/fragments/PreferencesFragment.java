/*
 * Shows and saves the user's settings: email alerts and their address, the notification switch,
 * the alarm ringtone, the auto-update hours and the display language. onCreateView fills the
 * locale spinner, then loads the Preferences row through the database helper in a long task; only
 * when that task completes are the switches bound, the fields filled and the hours dialog built by
 * setAlert. The ringtone picker result and the hours dialog change the shared preferences object
 * in memory only. Save validates the email, then either writes the preferences through
 * updatePreferenceAndBroadcast or, for a different locale, starts LocaleDownloadService and waits
 * for a LocaleChangeEvent that offers a restart. The fragment listens on the bus from onCreateView
 * until onDestroyView.
 */
package com.renlatro.trainreporter.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.IntentServiceBuilder;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.adapters.LocaleSettingAdapter;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.LocaleSetting;
import com.renlatro.trainreporter.entities.Preferences;
import com.renlatro.trainreporter.events.LocaleChangeEvent;
import com.renlatro.trainreporter.events.PermissionGrantedEvent;
import com.renlatro.trainreporter.services.LocaleDownloadService;
import com.renlatro.trainreporter.services.TrainReporterAlarmService;
import com.joanzapata.iconify.fonts.MaterialIcons;

public class PreferencesFragment extends BaseFragment {
    private static final String KEY_RESTART_INTENT = "phoenix_restart_intent";
    View rootView;
    SwitchCompat emailSwitch;
    SwitchCompat notificationSwitch;
    LinearLayout autoUpdateDurationLayout;
    TextView autoUpdateDurationText;
    AutoCompleteTextView notifyEmailInput;
    CardView saveButton;
    Preferences preferences;
    AlertDialog alertDialog;
    NumberPicker durationPicker;
    AlertDialog.Builder alertBuilder;
    /**
     * Hours picked in the duration dialog but not yet confirmed; Cancel resets it to the stored
     * value, OK copies it into preferences.
     */
    int selectedHours;
    TextView ringToneText;
    Spinner localeSpinner;
    LocaleSettingAdapter localeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_preferences, container, false);
        this.setNavigationId(4);
        this.setFragmentType(2);
        super.onCreate(savedInstanceState);
        autoUpdateDurationLayout = (LinearLayout) rootView.findViewById(R.id.llAutoUpdateDuration);
        autoUpdateDurationText = (TextView) rootView.findViewById(R.id.tvAutoUpdateDuration);
        notifyEmailInput = (AutoCompleteTextView) rootView.findViewById(R.id.etNotifyEmail);
        saveButton = (CardView) rootView.findViewById(R.id.btnSave);
        ringToneText = (TextView) rootView.findViewById(R.id.selectedRingTone);
        // Default label shown until the load completes; it is replaced only when a ringtone is
        // stored.
        ringToneText.setText(FontUtils.getLocaleString(R.string.ga_text_default_ring_tone, "ga_text_default_ring_tone"));
        //region find language elements
        localeSpinner = (Spinner) rootView.findViewById(R.id.spinner);

        // The adapter wraps the application's locale settings, and the spinner starts on the item
        // the adapter reports as selected.
        localeAdapter = new LocaleSettingAdapter(mActivity, R.layout.r_spinner, BaseApplication.getInstance().getLocaleSettings());
        localeAdapter.setDropDownViewResource(R.layout.spinner_row_item);
        localeSpinner.setAdapter(localeAdapter);
        localeSpinner.setSelection(localeAdapter.getSelectedPosition());

        // Both callbacks are empty: the chosen locale is read only when save is tapped, from
        // getSelectedItemPosition.
        localeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ((TextView) rootView.findViewById(R.id.languageText)).setText(FontUtils.getLocaleString(R.string.ga_select_language, "ga_select_language"));

        //endregion

        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                // Runs in doTask; onCompleted below uses the loaded object to fill the views, so
                // every field read there depends on this assignment.
                preferences = BaseApplication.getInstance().getDataBaseHelper().getPreferences();
            }

            @Override
            public void onCompleted() {
                notifyEmailInput.setText(preferences.getEmailId());
                // The switches are bound only after the load finishes. The save handler reads
                // them, so it does nothing until this has run.
                emailSwitch = (SwitchCompat) rootView.findViewById(R.id.enableEmail);
                notificationSwitch = (SwitchCompat) rootView.findViewById(R.id.notification);
                notificationSwitch.setChecked(preferences.isEnableNotification());
                emailSwitch.setChecked(preferences.isSendEmail());

                // With no stored ringtone the default label stays; otherwise getRingToneTitle may
                // swap an unresolvable URI for the none marker.
                if (preferences.getAlarmRingTone() != null) {
                    ringToneText.setText(getRingToneTitle());

                }

                // The template's "{0}" is replaced by the stored hours, so a value of 6 puts "6"
                // in that place.
                autoUpdateDurationText.setText(FontUtils.getLocaleString(R.string.ga_autoUpdateDurationText, "ga_autoUpdateDurationText").replace("{0}", Integer.toString(preferences.getNotifyHours())));
                // setAlert reads getNotifyHours, so it can only run after the load; the duration
                // click handler checks alertDialog for null for this reason.
                setAlert();
            }
        });

        LinearLayout ringToneButton = (LinearLayout) rootView.findViewById(R.id.llRingTone);
        ringToneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // Request code 1 is the one onActivityResult matches to read the picked ringtone.
                startActivityForResult(intent, 1);
            }
        });
        logDebug(BaseApplication.getInstance().getLocaleSettings());
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switches are bound once the preferences have loaded; a tap before that does
                // nothing.
                if (emailSwitch == null)
                    return;
                // The switch states are copied into the in-memory object before validation, so
                // they stay changed there even when the email check stops the save.
                preferences.setSendEmail(emailSwitch.isChecked());
                preferences.setEnableNotification(notificationSwitch.isChecked());

                boolean runBackgroundTask = true;

                // The email is checked only while email sending is on: empty text and text that
                // fails the pattern each show their own warning and stop the save. With sending
                // off, the typed text is not copied and the stored address is left as it was.
                if (preferences.isSendEmail()) {
                    String emailText = notifyEmailInput.getText().toString();
                    if (!TextUtils.isEmpty(emailText)) {
                        if (isEmailValid(emailText)) {
                            preferences.setEmailId(emailText);
                        } else {
                            runBackgroundTask = false;
                            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_valid_email, "ga_message_error_valid_email"));
                        }
                    } else {
                        runBackgroundTask = false;
                        showWarning(FontUtils.getLocaleString(R.string.ga_message_error_email, "ga_message_error_email"));
                    }
                }

                if (runBackgroundTask) {
                    // Locales are compared by Id. The same Id only saves the preferences; a
                    // different one starts the locale service, asking first when it is not yet
                    // downloaded.
                    final LocaleSetting currentLocale = getCurrentLocale();
                    final LocaleSetting selectedLocale = localeAdapter.getCurrentItem(localeSpinner.getSelectedItemPosition());
                    logDebug(currentLocale);
                    logDebug(selectedLocale);
                    if (currentLocale.Id != selectedLocale.Id) {
                        //Download if required...
                        if (!selectedLocale.IsDownloaded) {
                            // A true result from showNetworkError ends the save here.
                            if (showNetworkError())
                                return;

                            // A false result ends the save here; the PermissionGrantedEvent
                            // handler below taps save again when a grant event arrives.
                            if (!sharePermissions())
                                return;

                            showMessageOKCancel(FontUtils.getLocaleString(R.string.ga_locale_download_confirmation, "ga_locale_download_confirmation"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The progress dialog stays up until
                                    // onEvent(LocaleChangeEvent) dismisses it.
                                    setProgressDialog();
                                    showProgressDialog();
                                    new IntentServiceBuilder.Builder()
                                            .serviceClass(LocaleDownloadService.class)
                                            .put("locale", selectedLocale.Language)
                                            .put("save", true)
                                            .put("download", true)
                                            .build().start();
                                }
                            });
                        } else {
                            // The locale is already on the device, so the service is started with
                            // download set to false and no confirmation or progress dialog.
                            new IntentServiceBuilder.Builder()
                                    .serviceClass(LocaleDownloadService.class)
                                    .put("locale", selectedLocale.Language)
                                    .put("save", true)
                                    .put("download", false)
                                    .build().start();

                        }
                    } else {
                        // Passing false makes the completion show the updated toast and then
                        // navigate away.
                        updatePreferenceAndBroadcast(false);
                    }
                }

            }
        });
        // Sets the PREFERENCES_LOADED_ONCE flag in the TrainReporterPrefFile store on every
        // creation of this view.
        Helpers.saveBooleanAsPreference("TrainReporterPrefFile", "PREFERENCES_LOADED_ONCE", true);

        autoUpdateDurationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once the preferences have loaded.
                if (alertDialog != null)
                    alertDialog.show();
            }
        });
        autoUpdateDurationText.setAnimation(Helpers.getBlinkAnimation());

        ImageButton imgSchedule = (ImageButton) rootView.findViewById(R.id.imgSchedule);
        imgSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the duration layout's handler, so the same null check on alertDialog
                // applies.
                autoUpdateDurationLayout.callOnClick();
            }
        });
        imgSchedule.setImageDrawable(FontIconHelper.getFontDrawable(mActivity, MaterialIcons.md_schedule));
        setKeyBoardHideListeners(new AutoCompleteTextView[]{notifyEmailInput}, null);

        // Paired with unregister in onDestroyView; the two onEvent hooks receive events only while
        // this screen is shown, so a meal card download does not reach it from the back stack.
        bus.register(this);
        setNativeAdd(rootView);
        return rootView;
    }

    /**
     * Builds a new, empty dialog in the app's dialog style on each call; the caller sets its
     * message and button.
     */
    private AlertDialog getNotificationAlert() {
        return new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle).create();
    }

    /**
     * The runnable goes through runOnUiThread, so the dialogs are touched on the main thread
     * whatever thread posted the event. An error shows a generic message. Success shows a dialog
     * whose OK calls Helpers.doRestart.
     */
    @Subscribe
    public void onEvent(final LocaleChangeEvent event) {
        logDebug(event);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (event.isErrorOccurred()) {
                    showError(FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error"));
                } else {
                    final AlertDialog dialog = getNotificationAlert();
                    // A touch outside the dialog does not close it, so the user reaches the
                    // restart through OK.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage(FontUtils.getLocaleString(R.string.ga_locale_apply_notification, "ga_locale_apply_notification"));
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                            Helpers.doRestart(mActivity);
                        }
                    };
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, FontUtils.getLocaleString(R.string.ga_action_ok, "ga_action_ok"), onClickListener);
                    dialog.show();
                }
            }
        });
    }

    /**
     * A granted permission repeats the save tap at once. A denied one shows a notice whose retry
     * action taps save again, which runs the same network and permission checks.
     */
    @Subscribe
    public void onEvent(final PermissionGrantedEvent event) {
        logDebug(event);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!event.isGranted()) {
                    showNotificationWithRetry(FontUtils.getLocaleString(R.string.ga_message_grant_external_storage, "ga_message_grant_external_storage"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveButton.callOnClick();
                        }
                    });
                } else {
                    saveButton.callOnClick();
                }

            }
        });


    }

    /**
     * Writes the in-memory preferences through the database helper in doTask, then starts
     * TrainReporterAlarmService with alarm_type 5. With currentLocaleChanged false it shows a
     * toast on the UI thread whose delayed action navigates to 0; with true it does neither. Every
     * call shown here passes false.
     */
    public void updatePreferenceAndBroadcast(final boolean currentLocaleChanged) {
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                BaseApplication.getInstance().getDataBaseHelper().updatePreferences(preferences);
            }

            @Override
            public void onCompleted() {

                new IntentServiceBuilder.Builder()
                        .serviceClass(TrainReporterAlarmService.class)
                        .put("alarm_type", 5)
                        .build().start();

                if (!currentLocaleChanged)
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCustomToast(FontUtils.getLocaleString(R.string.ga_message_preferences_updated, "ga_message_preferences_updated"), new IDelayedAction() {
                                @Override
                                public void action() {
                                    navigateTo(0);
                                }
                            }, 0);
                        }
                    });
            }
        });

    }

    /**
     * Builds the duration dialog once per load: a picker from 1 to 60 without wrapping, set to the
     * stored hours and centred in a wrapper layout. The dialog is not cancelable, so it closes
     * only through its two buttons. The positive button carries the Cancel label and restores the
     * stored value, and the neutral button carries the OK label and applies the selection.
     */
    public void setAlert() {
        RelativeLayout pickerLayout = new RelativeLayout(mActivity);
        durationPicker = new NumberPicker(mActivity);

        durationPicker.setMaxValue(60);
        durationPicker.setMinValue(1);
        durationPicker.setWrapSelectorWheel(false);
        durationPicker.setClickable(false);
        durationPicker.setEnabled(true);
        durationPicker.setValue(preferences.getNotifyHours());

        // Fixed 50 by 50 pixel parameters are given to the wrapper layout; the picker inside uses
        // wrap_content.
        ViewGroup.LayoutParams pickerParams = new RelativeLayout.LayoutParams(
                50,
                50
        );
        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pickerLayout.setLayoutParams(pickerParams);
        pickerLayout.addView(durationPicker, numPicerParams);
        pickerLayout.isClickable();

        // Starting from the stored value means pressing OK without moving the picker keeps the
        // same hours.
        selectedHours = preferences.getNotifyHours();

        durationPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedHours = newVal;
            }
        });

        alertBuilder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);

        alertBuilder.setTitle(FontUtils.getLocaleString(R.string.ga_text_select_time, "ga_text_select_time"));
        alertBuilder.setView(pickerLayout);
        alertBuilder.setMessage(FontUtils.getLocaleString(R.string.ga_text_auto_update_time, "ga_text_auto_update_time"))
                .setCancelable(false);
        alertBuilder.setPositiveButton(FontUtils.getLocaleString(R.string.ga_action_cancel, "ga_action_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The picker is reset as well as the field, so the next opening shows the stored
                // value instead of the abandoned one.
                selectedHours = preferences.getNotifyHours();
                durationPicker.setValue(selectedHours);
                dialog.dismiss();
            }
        });

        alertBuilder.setNeutralButton(FontUtils.getLocaleString(R.string.ga_action_ok, "ga_action_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Updates the label and the in-memory preferences only; the database gets the new
                // value on the next save. For example, moving the picker to 12 and pressing OK
                // shows 12 in the label and sets notifyHours to 12 until then.
                autoUpdateDurationText.setText(FontUtils.getLocaleString(R.string.ga_autoUpdateDurationText, "ga_autoUpdateDurationText").replace("{0}", Integer.toString(selectedHours)));
                preferences.setNotifyHours(selectedHours);
                durationPicker.setValue(selectedHours);
                dialog.dismiss();

            }
        });

        // The created dialog is kept and reused by show(), so the picker keeps its state between
        // openings.
        alertDialog = alertBuilder.create();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 1 is handled. The URI replaces the stored one in
        // memory until the next save.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            preferences.setAlarmRingTone(uri);
            ringToneText.setText(getRingToneTitle());


        }
    }

    private String getRingToneTitle() {
        String title = "None";
        // The second clause's non-null check repeats the first clause, so the test amounts to:
        // null, or not containing the marker.
        if (preferences.getAlarmRingTone() == null || (preferences.getAlarmRingTone() != null && !preferences.getAlarmRingTone().toString().contains("tr://none"))) {
            Ringtone rm = RingtoneManager.getRingtone(mActivity, preferences.getAlarmRingTone());
            title = rm == null ? "" : rm.getTitle(mActivity);
            // No ringtone, an empty title, or one containing "unknown" in any case, counts as
            // unresolvable. The marker URI replaces the stored one, but only in memory until the
            // next save.
            if (TextUtils.isEmpty(title) || title.toLowerCase().contains("unknown")) {
                preferences.setAlarmRingTone(Uri.parse("tr://none"));
                title = "None";
            }
        }
        return title;
    }

    /**
     * matches() needs the whole string to fit the pattern, so surrounding spaces or extra text
     * fail it.
     */
    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }



    @Override
    public void onDestroyView() {
        // Leaves the bus before the view is torn down, matching the register in onCreateView.
        bus.unregister(this);
        super.onDestroyView();
    }

}
