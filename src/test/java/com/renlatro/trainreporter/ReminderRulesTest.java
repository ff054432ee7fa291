/*
 * Checks the rules behind reminders and push messages, using ReminderJobsTest's static helpers.
 * After a boot broadcast, the repeating alarms (type 1 every six hours, type 6 daily) are set
 * again, and a type 5 alarm is set for each future reminder but not for a past one. A swipe in the
 * reminders list removes only that reminder's alarm, and Undo restores the row. Push kinds 2 and
 * 3, a message with no payload, a type 0 without a title, and any message while the app is on
 * screen all post no notification. Rows are inserted straight into the database by save, and
 * reminderAlarms collects every type 5 alarm.
 */
package com.renlatro.trainreporter;

import static com.renlatro.trainreporter.ReminderJobsTest.advance;
import static com.renlatro.trainreporter.ReminderJobsTest.alarm;
import static com.renlatro.trainreporter.ReminderJobsTest.alarms;
import static com.renlatro.trainreporter.ReminderJobsTest.db;
import static com.renlatro.trainreporter.ReminderJobsTest.notification;
import static com.renlatro.trainreporter.ReminderJobsTest.push;
import static com.renlatro.trainreporter.ReminderJobsTest.runAlarmServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.entities.Reminder;
import com.renlatro.trainreporter.services.CustomFireBaseMessagingService;
import com.renlatro.trainreporter.services.TrainReporterAlarmService;
import com.renlatro.trainreporter.Utils.IntentServiceBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Rules under J13/J14/J21: which alarm each type sets or cancels, reminder times in the past, push message kinds. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest extends AppTestSupport {

    @Test
    public void bootSetsEveryAlarmAgainButNoneForAPastReminderAndAPlainReminderNotifiesOnce() {
        // Five hours ahead should get an alarm; one hour in the past should not.
        Reminder coming = save("Book the Chennai trip", System.currentTimeMillis() + 5 * AlarmManager.INTERVAL_HOUR);
        save("Already past", System.currentTimeMillis() - AlarmManager.INTERVAL_HOUR);
        // The boot receiver only starts the alarm service. idle lets it do so, and
        // runAlarmServices then runs it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(300);
        runAlarmServices();

        assertEquals(6 * AlarmManager.INTERVAL_HOUR, alarm(1).interval);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(6).interval);
        List<ScheduledAlarm> reminderAlarms = reminderAlarms();
        assertEquals(1, reminderAlarms.size());
        assertEquals(coming.getReminderTime(), reminderAlarms.get(0).triggerAtTime);

        // save never enables the alarm, so firing posts a notification and deletes the row but
        // starts no ringing activity.
        shadowOf(alarms()).fireAlarm(reminderAlarms.get(0));
        waitFor(() -> notification("Book the Chennai trip") != null, 5000);
        waitFor(() -> db().getReminder(coming.getId()) == null, 5000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void swipeDeleteCancelsTheAlarmAndUndoPutsTheRowBack() {
        Reminder first = save("Book the Chennai trip", System.currentTimeMillis() + 5 * AlarmManager.INTERVAL_HOUR);
        Reminder second = save("Book the Agra trip", System.currentTimeMillis() + 9 * AlarmManager.INTERVAL_HOUR);
        HomeFragmentActivity home = ReminderJobsTest.close(launchHome());
        for (Reminder reminder : new Reminder[]{first, second}) {
            // Rows inserted directly into the database have no alarm yet, so alarm type 2 is
            // requested for each id and run by runAlarmServices.
            new IntentServiceBuilder.Builder().serviceClass(TrainReporterAlarmService.class).put("alarm_type", 2).put("id", reminder.getId()).build().start();
        }
        runAlarmServices();
        assertEquals(2, reminderAlarms().size());
        openFromHome(home, "Booking reminders");
        advance(1000);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        // The adapter drops the row at once on the swipe; the database is checked only later.
        swipe(list.getChildAt(0));
        assertEquals(1, list.getAdapter().getItemCount());
        byText(home.getSnackbar().getView(), "Undo").performClick();
        advance(1000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 0 is the Chennai reminder, the earlier one. The last assertion shows that its
        // alarm, not Agra's, is the one removed.
        assertTrue(texts(list).contains("Book the Chennai trip"));

        swipe(list.getChildAt(0));
        // Four seconds pass before the row is expected gone from the database.
        advance(4000);
        waitFor(() -> db().getAllReminders().size() == 1, 5000);
        // The cancel request from the delete only takes effect once the recorded alarm service
        // runs.
        runAlarmServices();
        assertEquals(1, reminderAlarms().size());
        assertEquals(second.getId(), shadowOf(reminderAlarms().get(0).operation).getSavedIntent().getIntExtra("id", 0));
    }

    @Test
    public void pushMessageKindsShowOnlyWhatTheyShould() {
        BaseApplication.activityPaused(); // the app is in the background (an earlier test may have left the flag set)
        CustomFireBaseMessagingService service = Robolectric.buildService(CustomFireBaseMessagingService.class).create().get();
        // A type 3 push carries "file,key" as its content. The named key is removed from that
        // shared-preferences file.
        Helpers.saveStringAsPreference("TrainReporterApplicationFile", "PREFS_PNR_STATUS_URL", "http://x.example/");
        service.onMessageReceived(push(3, "", "TrainReporterApplicationFile,PREFS_PNR_STATUS_URL", ""));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("TrainReporterApplicationFile", Context.MODE_PRIVATE)
                .contains("PREFS_PNR_STATUS_URL"));

        // None of the next four messages may post a notification: Hindi content, an empty data
        // map, a type 0 with no title, and a type 1 while activityResumed marks the app as on
        // screen.
        service.onMessageReceived(push(2, "Hindi news", "hi", "http://news.example/hi.html"));
        service.onMessageReceived(new RemoteMessage(new HashMap<String, String>()));
        service.onMessageReceived(push(0, "", "", ""));
        BaseApplication.activityResumed();
        service.onMessageReceived(push(1, "While on screen", "", "http://news.example/a.html"));
        // Leaves time for any asynchronous posting before the count of zero is checked.
        idle(500);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        BaseApplication.activityPaused();
        // Back in the background, a titled type 0 message posts at once.
        service.onMessageReceived(push(0, "Plain message", "", ""));
        assertNotNull(notification("Plain message"));
    }

    @After
    public void closeActivities() {
        ReminderJobsTest.closeAll();
    }

    static Reminder save(String text, long time) {
        // The row is read back with getLastReminder so the returned object carries the id the
        // database assigned. No alarm is set here.
        Reminder reminder = new Reminder();
        reminder.setText(text);
        reminder.setReminderTime(time);
        reminder.setNumberOfDays(2);
        db().insertReminder(reminder);
        return db().getLastReminder();
    }

    /**
     * Unlike alarm(5), which returns only the first match, this returns every alarm whose
     * broadcast has type 5.
     */
    static List<ScheduledAlarm> reminderAlarms() {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1) == 5) {
                found.add(alarm);
            }
        }
        return found;
    }
}
