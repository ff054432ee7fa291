/*
 * Handles each incoming intent by reading its "alarm_type" extra and setting or cancelling alarms
 * through AlarmManager. Every alarm is a PendingIntent built by getBroadcast and identified by its
 * request code: fixed codes for the PNR and journey-wish repeating alarms, and the reminder id for
 * each one-shot reminder. Because the component and action never change, building an intent again
 * with the same request code reaches the same alarm. An exception in any case is caught and
 * logged, so one bad intent ends only its own handling.
 */
package com.renlatro.trainreporter.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.Utils.NotificationUtils;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BroadcastConstants;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.entities.Preferences;
import com.renlatro.trainreporter.entities.Reminder;
import com.renlatro.trainreporter.events.PNRStatusUpdatedEvent;
import com.renlatro.trainreporter.receivers.TrainV2ReporterReceiver;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

/**
 * Sets and cancels the app's alarms. Extra "alarm_type": 0 after boot (all alarms again),
 * 2 reminder "id" added or changed, 3 reminder (JSON "reminder") deleted, 4 daily journey wish,
 * 5 periodic PNR check after the preferences changed, 6 the changed-PNR notification was opened.
 * Each alarm broadcasts to TrainV2ReporterReceiver with the "type" it handles.
 */
public class TrainReporterAlarmService extends BaseService {

    public TrainReporterAlarmService() {
        super("TrainReporterAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            DataBaseHelper helper = BaseApplication.getInstance().getDataBaseHelper();
            // A missing or unknown alarm_type reads as -1, falls to the default case and does
            // nothing.
            switch (intent.getIntExtra("alarm_type", -1)) {
                // Android drops all alarms on reboot, so all three kinds are set again from the
                // stored preferences and reminders.
                case 0:
                    setPnrStatusAlarm(helper.getPreferences());
                    setJourneyWishAlarm();
                    for (Reminder reminder : helper.getAllReminders()) {
                        setReminderAlarm(reminder);
                    }
                    break;
                case 2:
                    // Re-reads the row by id, which is 0 if the extra is missing; if the lookup
                    // returns null, no alarm is touched.
                    Reminder reminder = helper.getReminder(intent.getIntExtra("id", 0));
                    if (reminder != null) {
                        setReminderAlarm(reminder);
                    }
                    break;
                case 3:
                    // The row is already gone, so the reminder arrives as JSON. Only its id
                    // matters, because cancel matches the request code and the intent, not the
                    // extras.
                    Reminder deleted = Json.deSerialize(intent.getStringExtra("reminder"), Reminder.class);
                    getAlarmManager().cancel(getBroadcast(BroadcastConstants.BroadcastType.REMINDERALERT, deleted.getId(), deleted.getId()));
                    break;
                case 4:
                    setJourneyWishAlarm();
                    break;
                case 5:
                    setPnrStatusAlarm(helper.getPreferences());
                    break;
                case 6:
                    NotificationUtils.clearNotifications();
                    EventBus.getDefault().post(new PNRStatusUpdatedEvent());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The request code keeps the alarms apart. FLAG_UPDATE_CURRENT keeps an existing matching
     * PendingIntent and replaces its extras with these.
     */
    private PendingIntent getBroadcast(int type, int requestCode, int id) {
        Intent intent = new Intent(this, TrainV2ReporterReceiver.class);
        intent.setAction(BroadcastConstants.RenlaTroBroadcast);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        return PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Checks the scheduled PNRs every NotifyHours hours while notifications are on.
     */
    private void setPnrStatusAlarm(Preferences preferences) {
        PendingIntent pendingIntent = getBroadcast(BroadcastConstants.BroadcastType.PNRStatusNotify, BroadcastConstants.PNRStatusNotify, 0);
        // Cancelled first, so turning notifications off or setting NotifyHours to 0 removes the
        // old repeating alarm instead of leaving it running.
        getAlarmManager().cancel(pendingIntent);
        if (preferences != null && preferences.isEnableNotification() && preferences.getNotifyHours() > 0) {
            // Hours times an hour in milliseconds: for example, 3 gives 10,800,000 ms. The first
            // check falls one full interval after now.
            long interval = preferences.getNotifyHours() * AlarmManager.INTERVAL_HOUR;
            getAlarmManager().setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
        }
    }

    /**
     * Every morning at 7 the receiver looks for a journey starting that day.
     */
    private void setJourneyWishAlarm() {
        // Seven o'clock today. If that has passed, for example when this runs at 09:30, the first
        // alarm moves to 07:00 tomorrow and then repeats daily.
        DateTime next = new DateTime().withTimeAtStartOfDay().plusHours(7);
        if (next.isBeforeNow()) {
            next = next.plusDays(1);
        }
        getAlarmManager().setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getMillis(), AlarmManager.INTERVAL_DAY,
                getBroadcast(BroadcastConstants.BroadcastType.JOURNEY_WISH, BroadcastConstants.JOURNEY_WISH, 0));
    }

    /**
     * One alarm per reminder, keyed by its id; a reminder time already past sets none.
     */
    private void setReminderAlarm(Reminder reminder) {
        if (reminder.getReminderTime() > System.currentTimeMillis()) {
            getAlarmManager().set(AlarmManager.RTC_WAKEUP, reminder.getReminderTime(),
                    getBroadcast(BroadcastConstants.BroadcastType.REMINDERALERT, reminder.getId(), reminder.getId()));
        }
    }
}
