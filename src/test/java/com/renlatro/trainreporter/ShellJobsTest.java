/*
 * Launches the home screen under Robolectric and drives the start-up features as a user would: the
 * home grid, the drawer, the options menu and the back button; the data loaded at start-up; static
 * pages and how they survive a recreate; the food-order link with and without custom tabs; the
 * feedback, share, rate and promotion prompts; and the pacing of interstitial ads. Started
 * activities are read one at a time from the shadow activity's queue through nextStarted. Dialogs
 * are found by the text of their views, and dialogsSince limits the search to dialogs shown after
 * a recorded count. The static helpers here are also used by ShellRulesTest.
 */
package com.renlatro.trainreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.renlatro.stub.StandInServer;
import com.renlatro.trainreporter.Utils.ColorHelper;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.TrainReporterApplicationSettings;
import com.renlatro.trainreporter.entities.MasterTrain;
import com.renlatro.trainreporter.fragments.SpeedDialFragment;
import com.renlatro.trainreporter.fragments.StaticDataFragment;
import com.renlatro.trainreporter.fragments.TrainSeatMapFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The start-up jobs J1, J2, J17, J22, J23 and J24, each through the launched app as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest extends AppTestSupport {

    static RecyclerView grid(HomeFragmentActivity activity) {
        // This is the RecyclerView of the home grid, whose rows are tapped by position.
        return view(activity, R.id.recyclerView);
    }

    static Intent nextStarted(HomeFragmentActivity activity) {
        // Robolectric removes each intent from the queue as it returns it, so successive calls
        // give successive launches and null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The chooser's target, or the intent itself. */
    static Intent target(Intent intent) {
        // A chooser carries the real intent in EXTRA_INTENT, so unwrapping it lets a test check
        // the same fields whether or not the app wraps its intent in a chooser.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    /** Texts of the dialogs shown since the given count of shown dialogs. */
    static String dialogsSince(int from) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        StringBuilder b = new StringBuilder();
        // Shown dialogs are listed in the order they appeared, so with 5 shown and from = 3 only
        // the texts of the fourth and fifth are joined.
        for (Dialog d : shown.subList(from, shown.size())) b.append(dialogTexts(d));
        return b.toString();
    }

    static String dialogTexts(Dialog dialog) {
        // The whole decor view is read, so a match can come from a dialog's title or its body.
        return texts(dialog.getWindow().getDecorView()).toString();
    }

    @Test
    public void j1_homeGridDrawerBackAndOptionsMenu() {
        HomeFragmentActivity activity = launchHome();
        assertTrue(current(activity) instanceof SpeedDialFragment);
        // Grid row 8 opens the seat-map screen, and the assertion message prints the actual
        // fragment if it does not.
        tapRow(grid(activity), 8);
        assertTrue(String.valueOf(current(activity)), current(activity) instanceof TrainSeatMapFragment);
        tapRow(drawer(activity), 1);
        assertTrue(current(activity) instanceof StaticDataFragment);
        shadowOf(activity).clickMenuItem(R.id.ratethisapp);
        idle(100);
        // The rate item starts a store view for the app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted(activity).getDataString());
        int[] items = {R.id.sharethisapp, R.id.menu_whats_new, R.id.menu_full_change_log};
        String[] titles = {"SHARE TRAIN REPORTER", activity.getString(R.string.ga_changelog_title),
                activity.getString(R.string.ga_changelog_full_title)};
        for (int i = 0; i < items.length; i++) {
            // The dialog count is taken again for each item, so each title is looked for only in
            // the dialogs that item opened.
            int before = ShadowDialog.getShownDialogs().size();
            shadowOf(activity).clickMenuItem(items[i]);
            idle(300);
            assertTrue(dialogsSince(before), dialogsSince(before).contains(titles[i]));
        }
        // Back first returns through the screens in reverse, from the static page to the seat map
        // and then to the grid.
        activity.onBackPressed();
        idle(300);
        assertTrue(current(activity) instanceof TrainSeatMapFragment);
        activity.onBackPressed();
        idle(300);
        assertTrue(current(activity) instanceof SpeedDialFragment);
        // At the grid a single back does not finish the activity but shows the exit hint in the
        // coordinator layout; only a second back finishes it.
        activity.onBackPressed();
        idle(300);
        assertFalse(activity.isFinishing());
        assertTrue(texts(activity.findViewById(R.id.coordinator_layout)).contains(activity.getString(R.string.ga_message_error_exit)));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void j2_startUpLoadsUrlsSettingsNotificationsTrainsAndLocales() {
        HomeFragmentActivity activity = launchHome();
        BaseApplication app = BaseApplication.getInstance();
        // Train "12903" being stored is the sign that the start-up train download has finished,
        // with up to 15 s allowed.
        waitFor(() -> app.getDataBaseHelper().getTrain("12903") != null, 15000);
        MasterTrain unnamed = new MasterTrain(); // an insert that throws leaves no transaction open
        unnamed.Number = "99998";
        try {
            // A train with only its number set makes the bulk insert throw
            // IllegalArgumentException; fail() catches the case where nothing is thrown, and the
            // catch checks that no database transaction is left open.
            app.getDataBaseHelper().bulkInsertMasterTrains(new ArrayList<>(Collections.singletonList(unnamed)));
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(app.getDataBaseHelper().getWritableDatabase().inTransaction());
        }
        // The server URLs, data keys, the 90 s ads delay, locale "hi" and notification 102 must
        // all have been loaded during start-up.
        assertTrue(app.getTrainReporterServerUrls().getPnrStatusApiUrl().startsWith("https://enquiry.indianrail.gov.in/"));
        assertFalse(app.getTrainReporterServerUrls().getDataKeysMap().isEmpty());
        assertEquals(90, app.getApplicationSettings().getAdsDelayInSeconds());
        assertNotNull(app.getDataBaseHelper().getLocaleSetting("hi"));
        assertNotNull(app.getDataBaseHelper().getNotification(102));
        Dialog welcome = null;
        // The loop keeps the last shown dialog whose text contains "Welcome".
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (dialogTexts(d).contains("Welcome")) welcome = d;
        }
        assertNotNull("first-launch notification shown", welcome);
        // The first-launch notice's OK button must start a view of the food page at the address
        // checked below.
        welcome.findViewById(R.id.btnOK).performClick();
        assertEquals("http://omitra.in/services/FoodOnPnr.html", nextStarted(activity).getDataString());
    }

    @Test
    public void j17_staticPagesOpenFromTheDrawerAndBackAndAfterARotation() {
        // Timer threads already running are counted first, so the check after the recreate
        // compares against this number rather than against an absolute count.
        int timers = timerThreads();
        // The activity is built through a controller so the same screen can be recreated later.
        ActivityController<HomeFragmentActivity> screen = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        HomeFragmentActivity activity = screen.get();
        settle(activity);
        // Drawer rows and page names pair up by index, so row 7 must load helpline.html.
        int[] rows = {1, 2, 7, 8};
        String[] pages = {"about", "help", "helpline", "railways_wifi"};
        for (int i = 0; i < rows.length; i++) {
            tapRow(drawer(activity), rows[i]);
            assertEquals("file:///android_asset/static_data/" + pages[i] + ".html", shownPage(activity));
        }
        // The last page is still shown, so going back starts at index length − 2: after rows 1, 2,
        // 7 and 8 the backs show helpline, then help, then about.
        for (int i = rows.length - 2; i >= 0; i--) {
            activity.onBackPressed();
            idle(300);
            assertEquals("file:///android_asset/static_data/" + pages[i] + ".html", shownPage(activity));
        }
        // the page comes back with the recreated screen, and the ads timer of the old one stops
        screen.recreate();
        settle(screen.get());
        assertEquals("file:///android_asset/static_data/about.html", shownPage(screen.get()));
        // If 2 timer threads ran before, exactly 3 must remain, which leaves the recreated
        // screen's timer as the only one added.
        waitFor(() -> timerThreads() == timers + 1, 3000);
    }

    static int timerThreads() {
        int n = 0;
        // java.util.Timer names its threads "Timer-" followed by a number unless given a name, so
        // this counts such timers.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) n++;
        return n;
    }

    /** Whether the stored notification is marked consumed. */
    static boolean consumed(int id) {
        // The check scans the list from getAllNotificationsToDelete and returns true on the first
        // entry with a matching id.
        for (com.renlatro.trainreporter.entities.Notification n : BaseApplication.getInstance().getDataBaseHelper().getAllNotificationsToDelete()) {
            if (n.Id == id) return true;
        }
        return false;
    }

    static String shownPage(HomeFragmentActivity activity) {
        // The page is read from the WebView in the current fragment's view, using the last URL its
        // shadow was asked to load.
        WebView page = (WebView) current(activity).getView().findViewById(R.id.static_data);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void j22_foodOrderPingsTheBackendAndOpensThePartnerPage() {
        HomeFragmentActivity activity = launchHome();
        // Earlier launches are cleared so that the next started intent is the one from the
        // food-order tap.
        shadowOf(activity).clearNextStartedActivities();
        tapRow(grid(activity), 11);
        Intent page = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address must carry the grid as its source, and the backend must receive a
        // matching ping within 5 s.
        assertTrue(page.getDataString(), page.getDataString().startsWith("http://omitra.in/services/FoodOnPnr.html?"));
        assertTrue(page.getDataString(), page.getDataString().contains("p_source=speed_dial"));
        waitFor(() -> StandInServer.requests.toString().contains("backend.example/app/omitraFoodOrder?applicationVersion=1&source=speed_dial"), 5000);

        // with a browser that offers custom tabs, the page opens in a tab in the app's colours
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // A view intent for an http address now resolves to the browser package, and that package
        // offers a service with the custom-tabs connection filter.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        packages.addServiceIfNotPresent(new ComponentName("com.example.browser", "Tabs"));
        packages.addIntentFilterForService(new ComponentName("com.example.browser", "Tabs"), new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        tapRow(grid(activity), 11);
        // The tab is read from the for-result queue, and it must name the browser package and use
        // the app's primary colour for its toolbar.
        ShadowActivity.IntentForResult tab = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.example.browser", tab.intent.getPackage());
        assertEquals(ColorHelper.getInstance().getPrimary(), tab.intent.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        assertNotNull("the tab slides in", tab.options);
    }

    @Test
    public void j23_feedbackMoreAppsShareRatePromptAndPromotion() {
        Context app = RuntimeEnvironment.getApplication();
        // The saved launch count becomes 6 and the first launch is set 4 × 86,400,000 ms, that is
        // four days, back, the state in which the launch that follows is expected to show the rate
        // prompt.
        app.getSharedPreferences("TrainReporterPrefFile", Context.MODE_PRIVATE).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86_400_000L).commit();
        Map<String, String> other = new HashMap<>();
        other.put("PackageName", "com.example.othergame");
        other.put("Title", "Try Other Game");
        TrainReporterApplicationSettings settings = BaseApplication.getInstance().getApplicationSettings();
        // An extra promoted package is added to the settings before launch, so the promotion
        // dialog can show its title.
        settings.Details.add(other);
        HomeFragmentActivity activity = launchHome();
        Dialog rate = null, promo = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (dialogTexts(d).contains("please rate it")) rate = d;
            if (dialogTexts(d).contains("Try Other Game")) promo = d;
        }
        assertNotNull("rate prompt", rate);
        assertNotNull("promotion", promo);
        shadowOf(activity).clearNextStartedActivities();
        // Rate opens the store page of the app itself, while the promotion's check button opens
        // the page of the promoted package.
        rate.findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted(activity).getDataString());
        promo.findViewById(R.id.btnCheck).performClick();
        assertEquals("market://details?id=com.example.othergame", nextStarted(activity).getDataString());

        tapRow(drawer(activity), 6);
        // Drawer row 6 sends feedback, through a chooser or not, to the mail address asserted
        // below; drawer row 5 opens a store search by publisher.
        Intent mail = target(nextStarted(activity));
        assertEquals("mailto:feedback@appbackend.example", mail.getDataString());
        tapRow(drawer(activity), 5);
        assertEquals("market://search?q=pub:ExamplePublisher", nextStarted(activity).getDataString());

        shadowOf(activity).clickMenuItem(R.id.sharethisapp);
        idle(100);
        Dialog share = ShadowDialog.getLatestDialog();
        // The share dialog's "other" icon sends plain text that contains a store link to the app.
        share.findViewById(R.id.share_icon_other).performClick();
        Intent text = target(nextStarted(activity));
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + activity.getPackageName()));

        shadowOf(activity.getApplication()).checkActivities(true); // a phone with no app store: the taps do nothing
        // With activity checks on, Robolectric throws when a started intent has no matching
        // activity, so these three taps pass only if the app handles that case.
        rate.findViewById(R.id.btnRate).performClick();
        promo.findViewById(R.id.btnCheck).performClick();
        tapRow(drawer(activity), 5);
    }

    @Test
    public void j24_interstitialsArePaced() {
        HomeFragmentActivity activity = launchHome();
        android.content.SharedPreferences prefs = activity.getSharedPreferences("TrainReporterPrefFile", Context.MODE_PRIVATE);
        // The interstitial counter reads 1 after launch and 2 after the first return from the seat
        // map, then drops to 0 after the second return.
        assertEquals(1, prefs.getInt("interstitial_chances", -1));
        tapRow(grid(activity), 8);
        activity.onBackPressed();
        idle(300);
        assertEquals(2, prefs.getInt("interstitial_chances", -1));
        tapRow(grid(activity), 8);
        activity.onBackPressed();
        idle(500);
        assertEquals(0, prefs.getInt("interstitial_chances", -1));
    }
}
