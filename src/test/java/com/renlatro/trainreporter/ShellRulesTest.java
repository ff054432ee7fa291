/*
 * Checks the rules behind start-up: what a first launch of the installed version does compared
 * with later launches, when the force-update dialog appears, and how the back stack and exit
 * behave. relaunch tears down the previous activity, builds a new one, and waits until the count
 * for either train-list call has risen, so each launch's start-up sync is done before any
 * assertion runs. Dialog texts and consumed notification flags come from ShellJobsTest's helpers,
 * and journeyWishes drains the services started on the application's shadow.
 */
package com.renlatro.trainreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.TrainReporterApplicationSettings;
import com.renlatro.trainreporter.fragments.SpeedDialFragment;
import com.renlatro.trainreporter.fragments.StaticDataFragment;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rules the start-up jobs rest on: first launch of a version, force update, notification once, back stack. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest extends AppTestSupport {

    /** Starts the app again (as after a restart of the process's activity) and waits for its start-up sync. */
    static ActivityController<HomeFragmentActivity> relaunch(ActivityController<HomeFragmentActivity> previous) {
        // The old screen is taken through pause, stop and destroy in lifecycle order, as when it
        // is closed.
        if (previous != null) previous.pause().stop().destroy();
        int before = count("GetSyncMasterTrains") + count("GetMasterTrains");
        ActivityController<HomeFragmentActivity> next = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        waitFor(() -> count("GetSyncMasterTrains") + count("GetMasterTrains") > before, 15000);
        // The extra second of idling lets the dialogs and other work that follow the sync run
        // before the caller checks them.
        idle(1000);
        return next;
    }

    static int journeyWishes() {
        int n = 0;
        Intent i;
        // Each started service is removed from the queue as it is read, so one call also empties
        // the queue; only intents with alarm_type 4 are counted, and a missing extra reads as -1.
        while ((i = shadowOf(BaseApplication.getInstance()).getNextStartedService()) != null) {
            if (i.getIntExtra("alarm_type", -1) == 4) n++;
        }
        return n;
    }

    @Test
    public void firstLaunchOfAVersionAndEachNotificationShownOnce() {
        int dialogs = ShadowDialog.getShownDialogs().size();
        int full = count("GetMasterTrains"), sync = count("GetSyncMasterTrains");
        ActivityController<HomeFragmentActivity> run = relaunch(null);
        HomeFragmentActivity first = run.get();
        // The first launch makes one full train download and starts one service with alarm type 4.
        assertEquals(full + 1, count("GetMasterTrains"));
        assertEquals(1, journeyWishes());
        // The change-log dialog is awaited because it is the one first-launch dialog the checks
        // below need.
        waitFor(() -> ShellJobsTest.dialogsSince(dialogs).contains(first.getString(R.string.ga_changelog_title)), 5000);
        String shown = ShellJobsTest.dialogsSince(dialogs);
        assertTrue(shown, shown.contains("Welcome"));
        assertFalse(shown, shown.contains("Enjoying the app?"));
        // On the first launch notification 101 is shown and consumed, while 102 stays stored for a
        // later launch.
        assertTrue(ShellJobsTest.consumed(101));
        assertFalse(ShellJobsTest.consumed(102));
        // The sync time falls back to "0" when it was never saved, so any other value means the
        // first sync recorded its time.
        String syncTime = first.getSharedPreferences("TrainReporterPrefFile", 0).getString("LAST_MASTER_TABLE_SYNC", "0");
        assertNotEquals("0", syncTime);

        int second = ShadowDialog.getShownDialogs().size();
        run = relaunch(run);
        // A later launch uses the sync call instead of the full download and starts no service
        // with alarm type 4.
        assertEquals(sync + 1, count("GetSyncMasterTrains"));
        assertEquals(0, journeyWishes());
        shown = ShellJobsTest.dialogsSince(second);
        // The second launch shows the rate prompt and consumes notification 102, without the
        // welcome or change-log dialogs.
        assertTrue(shown, shown.contains("Enjoying the app?"));
        assertFalse(shown, shown.contains("Welcome"));
        assertFalse(shown, shown.contains(first.getString(R.string.ga_changelog_title)));
        assertTrue(ShellJobsTest.consumed(102));

        int third = ShadowDialog.getShownDialogs().size();
        relaunch(run);
        // By the third launch every notification has been used, so no new dialog text may appear.
        assertEquals("", ShellJobsTest.dialogsSince(third));
    }

    @Test
    public void forceUpdateOnlyWhenTheSettingsSayAndTheLiveVersionIsNewer() throws Exception {
        HomeFragmentActivity activity = launchHome();
        waitFor(() -> BaseApplication.getInstance().getApplicationSettings().getAdsDelayInSeconds() == 90, 10000);
        TrainReporterApplicationSettings settings = BaseApplication.getInstance().getApplicationSettings();
        int version = BaseApplication.getInstance().getVersionCode();
        // showNotification is private, so it is called through reflection with its access check
        // switched off.
        Method showNotification = HomeFragmentActivity.class.getDeclaredMethod("showNotification");
        showNotification.setAccessible(true);
        String title = activity.getString(R.string.ga_text_update_train_reporter);

        // Each case is {force-update flag, live version}, and only {1, version + 1} should show
        // the update dialog: a newer version alone or the flag alone is not enough.
        int[][] cases = {{0, version + 1}, {1, version}, {1, version + 1}};
        for (int[] c : cases) {
            settings.ForceUpdate = c[0] == 1;
            settings.CurrentLiveVersion = c[1];
            int before = ShadowDialog.getShownDialogs().size();
            showNotification.invoke(activity);
            idle(300);
            assertEquals(c[0] == 1 && c[1] > version, ShellJobsTest.dialogsSince(before).contains(title));
        }
        // The last case shows the update dialog, so the latest dialog is that one.
        Dialog update = ShadowDialog.getLatestDialog();
        // The dialog cannot be cancelled and hides its cancel button, and OK opens the store page
        // but leaves the dialog showing.
        assertFalse(shadowOf(update).isCancelable());
        assertEquals(View.GONE, update.findViewById(R.id.btnCancel).getVisibility());
        shadowOf(activity).clearNextStartedActivities();
        update.findViewById(R.id.btnOK).performClick();
        idle(100);
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(update.isShowing());
    }

    @Test
    public void backStackKeepsOneEntryPerScreenAndExitNeedsTwoQuickBacks() {
        HomeFragmentActivity activity = launchHome();
        tapRow(drawer(activity), 1);
        // Tapping the same drawer row twice must still leave only two entries in the stack, the
        // grid and the static page.
        tapRow(drawer(activity), 1);
        assertEquals(2, activity.getFragmentStack().size());
        assertTrue(current(activity) instanceof StaticDataFragment);
        activity.onBackPressed();
        idle(300);
        assertTrue(current(activity) instanceof SpeedDialFragment);
        // Returning to the grid resets the current navigation id to 0.
        assertEquals(0, BaseApplication.getInstance().getCurrentNavigationId());

        activity.onBackPressed();
        // 2100 ms pass between the two backs, which is more than the 2 s allowed, so the second
        // back only asks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse("a back after more than 2 s asks again", activity.isFinishing());
    }
}
