/*
 * Drives four settings jobs through the home activity's drawer: editing and saving preferences
 * (which reschedules the PNR alarm), downloading a locale pack and relaunching in Hindi,
 * downloading and showing the meal card, and playing the demo video either embedded or in the
 * browser. home() launches the app, waits for the application settings to carry the demo URL, and
 * runs the first launch's alarm service. runServices runs recorded IntentService starts of one
 * class and queues the rest again so later calls still find them. The remaining helpers inspect
 * alarms, dialogs, the web view and the view tree, and are shared with SettingsRulesTest.
 */
package com.renlatro.trainreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.youtube.player.YouTubePlayerView;
import com.renlatro.trainreporter.activities.DemoActivity;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.entities.LocaleSetting;
import com.renlatro.trainreporter.entities.Preferences;
import com.renlatro.trainreporter.fragments.SpeedDialFragment;
import com.renlatro.trainreporter.fragments.StaticDataFragment;
import com.renlatro.trainreporter.services.LocaleDownloadService;
import com.renlatro.trainreporter.services.MealCardDownloadService;
import com.renlatro.trainreporter.services.TrainReporterAlarmService;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J15 preferences, J16 locales, J18 meal card, J19 demo video: one test per job through the running app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestSupport {


    @Test
    public void preferencesAreLoadedSavedAndTheAlarmRescheduled() throws Exception {
        HomeFragmentActivity activity = home();
        // Drawer row 4 is the preferences screen. Further down, row 9 is the meal card, row 3 is
        // the demo and row 1 is another screen.
        tapRow(drawer(activity), 4);
        TextView hours = activity.findViewById(R.id.tvAutoUpdateDuration);
        // Six hours is the stored default. Notifications start on and email starts off.
        waitFor(() -> hours.getText().toString().contains("6"), 5000);
        assertTrue(((android.widget.CompoundButton) activity.findViewById(R.id.notification)).isChecked());
        android.widget.CompoundButton email = activity.findViewById(R.id.enableEmail);
        assertFalse(email.isChecked());

        activity.findViewById(R.id.imgSchedule).performClick();
        AlertDialog hoursDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = find(hoursDialog.getWindow().getDecorView(), NumberPicker.class);
        // The private setValueInternal(value, true) notifies the value listener as a user scroll
        // does; the public setValue does not.
        Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        scroll.setAccessible(true);
        scroll.invoke(picker, 8, true); // the wheel turned to 8, as a swipe would
        // The neutral button confirms the chosen hours into the screen.
        hoursDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertTrue(hours.getText().toString(), hours.getText().toString().contains("8"));

        activity.findViewById(R.id.llRingTone).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/17");
        // Media info is registered for this URI so the app can prepare and play the picked tone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

        // The label shows "17", the last path segment of the picked URI.
        assertEquals("17", ((TextView) activity.findViewById(R.id.selectedRingTone)).getText().toString());
        email.performClick();
        ((TextView) activity.findViewById(R.id.etNotifyEmail)).setText("traveller@mail.example");
        activity.findViewById(R.id.btnSave).performClick();
        // Saving starts the alarm service. The PNR alarm is then the repeating one under a day, 8
        // h = 28,800,000 ms.
        waitFor(() -> runServices(TrainReporterAlarmService.class) > 0, 5000);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> pnrAlarm(alarms) != null, 5000);
        assertEquals(8 * AlarmManager.INTERVAL_HOUR, pnrAlarm(alarms).getIntervalMs());

        Preferences stored = BaseApplication.getInstance().getDataBaseHelper().getPreferences();
        assertEquals(8, stored.getNotifyHours());
        assertTrue(stored.isSendEmail() && stored.isEnableNotification());
        assertEquals("traveller@mail.example", stored.getEmailId());
        assertEquals(tone, stored.getAlarmRingTone());

        // After 1600 ms of delayed posts, the screen has moved on to SpeedDialFragment.
        later(1600);
        assertTrue(current(activity) instanceof SpeedDialFragment);
    }

    @Test
    public void aLocalePackIsDownloadedAndItsTextsShownAfterTheRestart() {
        HomeFragmentActivity activity = home();
        DataBaseHelper db = BaseApplication.getInstance().getDataBaseHelper();
        // The locale list only has more than one entry after the app has fetched it.
        waitFor(() -> BaseApplication.getInstance().getLocaleSettings().size() > 1, 5000);
        LocaleSetting hi = db.getLocaleSetting("hi");
        assertEquals("हिन्दी", hi.Text);
        assertFalse(hi.IsDownloaded);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapRow(drawer(activity), 4);
        TextView hours = activity.findViewById(R.id.tvAutoUpdateDuration);
        waitFor(() -> hours.getText().toString().contains("6"), 5000); // the stored preferences are loaded
        selectLanguage(activity, "hi");
        activity.findViewById(R.id.btnSave).performClick();
        // Saving with a language that has not been downloaded asks for confirmation first.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(activity.getString(R.string.ga_locale_download_confirmation)));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);

        // After the download service runs, the apply dialog appears. The pack is stored as version
        // 1, selected, and English is deselected.
        waitFor(() -> runServices(LocaleDownloadService.class) > 0, 5000);
        String apply = activity.getString(R.string.ga_locale_apply_notification);
        waitFor(() -> shownDialogTexts().contains(apply), 10000);
        assertTrue(StandInServer().contains("www.railinfo.example/locales/hi-"));
        hi = db.getLocaleSetting("hi");
        assertTrue(hi.IsSelected && hi.IsDownloaded);
        assertEquals(1, hi.DownloadedVersion);
        assertFalse(db.getLocaleSetting("en").IsSelected);

        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(restart.getWindow().getDecorView()).contains(apply));
        // Accepting finishes this activity and records a start of a new home activity.
        restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), relaunch.getComponent().getClassName());

        // The new home is built from the recorded intent; the idle lets it load the Hindi texts.
        HomeFragmentActivity again = Robolectric.buildActivity(HomeFragmentActivity.class, relaunch).setup().get();
        idle(1500);
        assertEquals("ताज़ा करें", FontUtils.getLocaleString(R.string.ga_refresh, "ga_refresh"));
        FloatingActionMenu pnrMenu = again.findViewById(R.id.pnrFloatingMenu);
        assertEquals("ताज़ा करें", ((com.github.clans.fab.FloatingActionButton) pnrMenu.findViewById(R.id.refresh)).getLabelText());
        assertTrue(((com.github.clans.fab.FloatingActionButton) pnrMenu.findViewById(R.id.refresh)).getLabelVisibility() != -1); // -1: no label view shows it
        assertEquals("साझा करें", ((com.github.clans.fab.FloatingActionButton) pnrMenu.findViewById(R.id.share)).getLabelText());
    }

    @Test
    public void theMealCardIsDownloadedShownAndItsButtonsWork() {
        HomeFragmentActivity activity = home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapRow(drawer(activity), 4); // the preferences, left on the back stack, must not take the card's result
        // The meal card download is started through MealCardDownloadService, which runs below.
        tapRow(drawer(activity), 9);
        waitFor(() -> runServices(MealCardDownloadService.class) > 0, 5000);
        waitFor(() -> current(activity) instanceof StaticDataFragment && shadowOf(webView(activity)).getLastLoadDataWithBaseURL() != null, 10000);
        String page = shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Janata meal"));
        assertTrue(StandInServer().contains("www.railinfo.example/downloads/meal_card.zip"));
        // The meal card download does not show the locale pack's apply dialog.
        assertFalse(shownDialogTexts().contains(activity.getString(R.string.ga_locale_apply_notification)));

        // The menu buttons are checked only after 500 ms of delayed posts.
        later(500);
        FloatingActionMenu menu = activity.findViewById(R.id.mealCardFloatingMenu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Earlier starts are cleared so that the next recorded start comes from the menu.
        shadowOf(activity).clearNextStartedActivities();
        menu.findViewById(R.id.complainAction).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:1800111139", call.getDataString());
        menu.findViewById(R.id.checkOnBrowser).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertNotNull(web);
        assertEquals("http://omitra.in/services/FoodOnPnr.html?p_source=meal_card", web.getDataString());

        Fragment card = current(activity);
        tapRow(drawer(activity), 1);
        activity.onBackPressed(); // the same card fragment builds its view again, now from the stored card
        idle(500);
        assertTrue(current(activity) == card);
        waitFor(() -> shadowOf(webView(activity)).getLastLoadDataWithBaseURL() != null, 5000);
        assertTrue(shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data.contains("Janata meal"));
        // split with -1 keeps trailing empty parts, so parts minus one counts occurrences. "a
        // meal_card.zip b" gives 2 parts, so 1 download. The rebuilt view used the stored card.
        assertEquals(1, StandInServer().split("meal_card.zip", -1).length - 1);
    }

    @Test
    public void theDemoVideoPlaysInThePlayerOrOpensInTheBrowser() {
        HomeFragmentActivity activity = home();
        shadowOf(activity).clearNextStartedActivities();
        // By default, the demo row opens DemoActivity with the embedded player on stub0demo01.
        tapRow(drawer(activity), 3);
        Intent demo = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), demo.getComponent().getClassName());
        DemoActivity player = Robolectric.buildActivity(DemoActivity.class, demo).setup().get();
        assertEquals("stub0demo01", ((YouTubePlayerView) player.findViewById(R.id.youtube_view)).player.videoId);

        // Without the embedded view, the same row views the YouTube watch URL instead.
        BaseApplication.getInstance().getApplicationSettings().UseEmbeddedYouTubeView = false;
        tapRow(drawer(activity), 3);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.youtube.com/watch?v=stub0demo01", browser.getDataString());
    }

    // ------------------------------------------------------------------ helpers shared with SettingsRulesTest

    static HomeFragmentActivity home() {
        HomeFragmentActivity activity = launchHome();
        // The demo URL appears only after the application settings have been fetched, so this wait
        // marks the launch as done.
        waitFor(() -> BaseApplication.getInstance().getApplicationSettings().getDemoURL().contains("stub0demo01"), 10000);
        runServices(TrainReporterAlarmService.class); // the first launch's journey-day alarm
        return activity;
    }

    static String StandInServer() {
        // The method shares the class's simple name, so the class is written with its full name
        // here.
        return com.renlatro.stub.StandInServer.requests.toString();
    }

    /** Picks a language in the preferences' spinner. */
    static void selectLanguage(HomeFragmentActivity activity, String language) {
        Spinner spinner = activity.findViewById(R.id.spinner);
        // The loop does not stop at a match, so the last matching position is selected. idle then
        // lets the selection listener run.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (language.equals(((LocaleSetting) spinner.getItemAtPosition(i)).Language)) {
                spinner.setSelection(i);
            }
        }
        idle(100);
    }

    /** Runs the started services of a class as the system would (IntentService worker thread); returns how many. */
    @SuppressWarnings("unchecked")
    static int runServices(Class<? extends IntentService> service) {
        int n = 0;
        List<Intent> others = new ArrayList<>();
        Intent intent;
        // Starts of other services are set aside and started again after the loop. Starting them
        // inside the loop would put them straight back on the queue this loop drains.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                Robolectric.buildIntentService((Class<IntentService>) service, intent).create().startCommand(0, ++n);
            } else {
                others.add(intent);
            }
        }
        for (Intent other : others) {
            RuntimeEnvironment.getApplication().startService(other);
        }
        return n;
    }

    static ShadowAlarmManager.ScheduledAlarm pnrAlarm(AlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Returns the first alarm whose repeat interval is above zero and under a day. This
            // excludes one-shot alarms (interval 0) and the daily alarm (exactly INTERVAL_DAY).
            if (alarm.getIntervalMs() > 0 && alarm.getIntervalMs() < AlarmManager.INTERVAL_DAY) {
                return alarm;
            }
        }
        return null;
    }

    /** Texts of the dialogs still showing. */
    static List<String> shownDialogTexts() {
        List<String> out = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs already dismissed, so only AlertDialogs still
            // showing are read.
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                out.addAll(texts(dialog.getWindow().getDecorView()));
            }
        }
        return out;
    }

    static WebView webView(HomeFragmentActivity activity) {
        return activity.findViewById(R.id.static_data);
    }

    /** Lets delayed work on the main looper (postDelayed) come due. */
    static void later(long ms) {
        // Moving the looper clock forward runs the posts that come due; idle(100) then settles
        // what they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle(100);
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first with the root itself checked first, and returns the first view of
        // that type, or null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
