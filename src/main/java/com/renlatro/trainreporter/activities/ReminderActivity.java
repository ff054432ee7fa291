/*
 * Shows one stored reminder, looked up by the id in the launching intent, with its text and
 * formatted time. It ties the alarm sound to the screen's lifetime: playRingtone starts it as the
 * last step of onCreate, and onDestroy stops it.
 */
package com.renlatro.trainreporter.activities;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlatro.common.helpers.DateTimeUtils;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.common.BaseActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.entities.Preferences;
import com.renlatro.trainreporter.entities.Reminder;
import com.renlatro.trainreporter.events.ReminderShownEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Alarm screen of a booking reminder (extra "reminderId"). It sounds the ringtone chosen in
 * Preferences, or the default alarm sound, until dismissed; dismissing deletes the reminder.
 */
public class ReminderActivity extends BaseActivity {
    private Reminder reminder;
    /**
     * Stays null when playRingtone never runs or fails to obtain a ringtone, which is why
     * onDestroy checks it.
     */
    private Ringtone ringtone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_reminder);
        initializeDetails();

        // A missing extra reads as id 0.
        reminder = BaseApplication.getInstance().getDataBaseHelper().getReminder(getIntent().getIntExtra("reminderId", 0));
        if (reminder == null) {
            // Finishing here happens before the views are bound or the sound starts.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvReminderText)).setText(reminder.getText());
        ((TextView) findViewById(R.id.tvReminderTime)).setText(DateTimeUtils.getDateTime(reminder.getReminderTime()));
        findViewById(R.id.btnDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete, then post a ReminderShownEvent to EventBus subscribers, then finish,
                // which leads to onDestroy stopping the sound.
                BaseApplication.getInstance().getDataBaseHelper().deleteReminder(reminder);
                EventBus.getDefault().post(new ReminderShownEvent("shown"));
                finish();
            }
        });
        playRingtone();
    }

    private void playRingtone() {
        try {
            Preferences preferences = BaseApplication.getInstance().getDataBaseHelper().getPreferences();
            // Preferences may be null; either that or an unset ringtone leads to the system
            // default alarm URI below.
            Uri uri = preferences != null ? preferences.getAlarmRingTone() : null;
            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }
            ringtone = RingtoneManager.getRingtone(this, uri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            // A failure here is only logged, and the screen stays up without sound.
            logException(e);
        }
    }

    @Override
    public void onDestroy() {
        if (ringtone != null) {
            ringtone.stop();
        }
        super.onDestroy();
    }
}
