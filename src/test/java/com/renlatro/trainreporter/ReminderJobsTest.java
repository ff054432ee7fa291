/*
 * Runs three reminder and push flows end to end under Robolectric. The first creates a booking
 * reminder with an alarm, fires it, and checks that the ringing screen plays the stored ringtone
 * and that dismissing it deletes the reminder. The second fires the daily alarm to get a
 * journey-day notification whose action opens food ordering for a PNR. The third has push messages
 * post notifications whose taps open their URLs. The static helpers are shared with
 * ReminderRulesTest: close and closeAll tear down launched activities, and alarm, notification and
 * nextStarted look up what Robolectric recorded. runAlarmServices must run after the app asks for
 * alarms and before any alarm(type) lookup, because the alarms are set inside that service.
 */
package com.renlatro.trainreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.renlatro.stub.StandInServer;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.activities.ReminderActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.entities.PNRStatusData;
import com.renlatro.trainreporter.entities.Preferences;
import com.renlatro.trainreporter.entities.Reminder;
import com.renlatro.trainreporter.services.CustomFireBaseMessagingService;
import com.renlatro.trainreporter.services.TrainReporterAlarmService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J13 booking reminder, J14 journey-day notification, J21 push message: one test each through the running app. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest extends AppTestSupport {

    @Test
    public void bookingReminderWithAlarmRingsAndGoesWhenDismissed() {
        HomeFragmentActivity home = close(launchHome());
        // The ringtone is saved in the preferences before the reminder exists, so the ringing
        // screen can later be checked against this same URI.
        Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
        Preferences preferences = db().getPreferences();
        preferences.setAlarmRingTone(ringtone);
        db().updatePreferences(preferences);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer data source reports a 60000 ms duration, so any URI can be prepared.
        // The create listener collects the shadows so the first player's state can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((AudioManager) home.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        openFromHome(home, "Booking reminders");
        // Lets the reminders screen finish appearing before its floating button is clicked.
        advance(1000);
        home.getFloatingActionButton().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.numberOfDays)).setText("2");
        dialog.findViewById(R.id.etDate).performClick();
        advance(100);
        // The journey is ten days ahead. Joda's getMonthOfYear is 1-based while DatePickerDialog
        // months are 0-based, hence the minus one on the next line.
        DateTime journey = new DateTime().plusDays(10);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(journey.getYear(), journey.getMonthOfYear() - 1, journey.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(100);
        ((EditText) dialog.findViewById(R.id.tvText)).setText("Book the Bhopal trip");
        dialog.findViewById(R.id.enableAlarm).performClick();
        dialog.findViewById(R.id.btnOK).performClick();
        // The reminder counts as saved once there is one row and the empty-list view is hidden.
        waitFor(() -> db().getAllReminders().size() == 1 && home.findViewById(R.id.noData).getVisibility() == View.GONE, 5000);

        Reminder reminder = db().getAllReminders().get(0);
        // With numberOfDays 2, the expected time is the journey day's midnight minus two days plus
        // 7 h 55 min. A journey on day D gives D-2 at 07:55 local time.
        long expected = journey.withTimeAtStartOfDay().minusDays(2).plusHours(7).plusMinutes(55).getMillis();
        assertEquals(expected, reminder.getReminderTime());
        // The alarm is only set once the recorded alarm service is run, so it must run before
        // alarm(5).
        runAlarmServices();
        ScheduledAlarm alarm = alarm(5);
        assertEquals(expected, alarm.triggerAtTime);

        // Firing the alarm delivers its broadcast. With the alarm enabled, this gives both a
        // notification and a start of ReminderActivity.
        shadowOf(alarms()).fireAlarm(alarm);
        waitFor(() -> notification("Book the Bhopal trip") != null, 5000);
        Intent started = nextStarted(ReminderActivity.class);
        assertEquals(reminder.getId(), started.getIntExtra("reminderId", 0));
        ReminderActivity ringing = close(Robolectric.buildActivity(ReminderActivity.class, started).setup().get());
        assertTrue(texts(ringing.getWindow().getDecorView()).contains("Book the Bhopal trip"));
        // The first player created is playing the ringtone stored above.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(ringing, ringtone), players.get(0).getDataSource());
        // Dismissing deletes the reminder, and the home list falls back to its empty view.
        ringing.findViewById(R.id.btnDismiss).performClick();
        waitFor(() -> db().getAllReminders().isEmpty() && home.findViewById(R.id.noData).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void journeyDayNotificationOpensFoodOrderingForThePnr() {
        HomeFragmentActivity home = close(launchHome());
        runAlarmServices();
        // Type 6 is the alarm that repeats once a day.
        ScheduledAlarm wish = alarm(6);
        assertEquals(AlarmManager.INTERVAL_DAY, wish.interval);

        PNRStatusData pnr = new PNRStatusData();
        pnr.PNRNumber = "2145678901";
        pnr.BoardingDate = "NA"; // saved first, with a journey date the API did not give
        db().insertPNRDetail(pnr);
        // The same object is reused for a second row. Only this row gets today's date in
        // dd-MM-yyyy form, along with the stations and train name that the greeting quotes.
        pnr.PNRNumber = "2145678902";
        pnr.TrainNumber = "12002";
        pnr.TrainName = "BHOPAL SHTBDI";
        pnr.BoardingPoint = "NDLS";
        pnr.ReservedUpTo = "BPL";
        pnr.BoardingDate = new DateTime().toString("dd-MM-yyyy");
        pnr.IsChartPrepared = true;
        db().insertPNRDetail(pnr);
        shadowOf(alarms()).fireAlarm(wish);
        waitFor(() -> notification("Happy journey from NDLS to BPL by BHOPAL SHTBDI.") != null, 5000);

        // notification matches by prefix, so this finds the greeting checked above.
        Notification.Action orderFood = notification("Happy journey").actions[0];
        assertEquals("Order food", orderFood.title.toString());
        // getSavedIntent reads the intent inside the PendingIntent without sending it.
        Intent tap = shadowOf(orderFood.actionIntent).getSavedIntent();
        assertEquals("2145678902", tap.getStringExtra("pnrToOrderFood"));
        // The tapped intent is handed to the home activity that is already running.
        home.onNewIntent(tap);
        // A null class means the next started activity that carries a data URI.
        Intent opened = nextStarted(null);
        assertTrue(opened.getDataString(), opened.getDataString().contains("pnr=2145678902"));
        // StandInServer.requests logs every request it served; the food-order request arrives
        // asynchronously.
        waitFor(() -> StandInServer.requests.toString().contains("omitraFoodOrder"), 5000);
    }

    @Test
    public void pushMessagesShowNotificationsThatOpenTheirPage() {
        BaseApplication.activityPaused(); // the app is in the background (an earlier test may have left the flag set)
        CustomFireBaseMessagingService service = Robolectric.buildService(CustomFireBaseMessagingService.class).create().get();
        // A type 1 push with empty content is asserted right away without waiting; its content
        // intent views the redirect URL directly.
        service.onMessageReceived(push(1, "Fare revision", "", "http://news.example/fares.html"));
        Intent tap = shadowOf(notification("Fare revision").contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("http://news.example/fares.html", tap.getDataString());

        service.onMessageReceived(push(2, "New trains", "en", "http://news.example/new-trains.html"));
        waitFor(() -> notification("New trains") != null, 5000);
        tap = shadowOf(notification("New trains").contentIntent).getSavedIntent();
        close(Robolectric.buildActivity(HomeFragmentActivity.class, tap).setup().get());
        assertEquals("http://news.example/new-trains.html", nextStarted(null).getDataString());
    }

    /**
     * Shared with ReminderRulesTest through close and closeAll; it is emptied after every test.
     */
    private static final List<Activity> opened = new ArrayList<>();

    /** Marks an activity to be destroyed after the test: a live one would keep its bus subscriptions into the next test. */
    static <T extends Activity> T close(T activity) {
        opened.add(activity);
        return activity;
    }

    @After
    public void closeActivities() {
        closeAll();
    }

    /**
     * Pause, stop and destroy are driven through the instrumentation in that order. Activities
     * already destroyed are skipped, so none is destroyed twice.
     */
    static void closeAll() {
        for (Activity activity : opened) {
            if (!activity.isDestroyed()) {
                Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
                instrumentation.callActivityOnPause(activity);
                instrumentation.callActivityOnStop(activity);
                instrumentation.callActivityOnDestroy(activity);
            }
        }
        opened.clear();
    }

    static RemoteMessage push(int type, String title, String content, String url) {
        // Builds a "payload" JSON with alert set to the title plus " today" and an unquoted
        // numeric contentTypeId. For example, push(1, "Fare revision", "", url) gives
        // {"title":"Fare revision","alert":"Fare revision
        // today","content":"","contentTypeId":1,"redirectUrl":url}.
        return new RemoteMessage(Collections.singletonMap("payload", "{\"title\":\"" + title + "\",\"alert\":\"" + title
                + " today\",\"content\":\"" + content + "\",\"contentTypeId\":" + type + ",\"redirectUrl\":\"" + url + "\"}"));
    }

    static DataBaseHelper db() {
        return BaseApplication.getInstance().getDataBaseHelper();
    }

    static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The scheduled alarm whose broadcast carries this receiver "type" (null if none). */
    static ScheduledAlarm alarm(int type) {
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // The default -1 means alarms without a "type" extra never match. The first match
            // wins.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", -1) == type) {
                return alarm;
            }
        }
        return null;
    }

    /** The posted notification whose title or text starts with the given text (null if none). */
    static Notification notification(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing title or text into "null" instead of throwing, so the
            // match is a prefix test on either field.
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).startsWith(text)
                    || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(text)) {
                return n;
            }
        }
        return null;
    }

    /** The next started activity of that class, or (null) the next one that views a URL. */
    static Intent nextStarted(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedActivity consumes the queue, so intents skipped here are gone for later
        // calls. An AssertionError is thrown once it is empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (activity == null ? intent.getData() != null
                    : intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + activity);
    }

    /** Runs the alarm services the app started, as the system would (Robolectric only records them). */
    static void runAlarmServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        int startId = 0;
        // Drains every recorded service start. Starts of other services are consumed and not run,
        // unlike SettingsJobsTest.runServices, which queues them again.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(TrainReporterAlarmService.class.getName())) {
                ServiceController<TrainReporterAlarmService> service = Robolectric.buildService(TrainReporterAlarmService.class, intent).create();
                // Each run gets the next startId, so the wait below matches only this run's
                // stopSelf.
                service.startCommand(0, ++startId);
                int id = startId;
                // The service is treated as finished once it calls stopSelf with this id.
                waitFor(() -> shadowOf(service.get()).getStopSelfId() == id, 5000);
            }
        }
    }

    /** Lets time pass on the main looper (delayed posts and animations run). */
    static void advance(long ms) {
        // Time passes in 50 ms steps, rounding up. advance(1000) makes 20 steps, and advance(120)
        // makes 3 steps, 150 ms in all.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            idle(0);
        }
    }
}
