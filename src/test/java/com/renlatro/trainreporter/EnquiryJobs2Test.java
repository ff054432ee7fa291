/*
 * Drives the running app from the home grid into the schedule, fare, seat availability, seat map
 * and seat locator screens, acting only through views and touches. It checks what the screen
 * shows, what StandInServer was asked and what was stored. Inherited helpers launch the home
 * activity, tap rows, swipe and run the main looper while replies arrive. The helpers here fill
 * the journey form, type text, find tagged buttons and read shared files. RecordingWebView
 * replaces WebView's shadow for this class so that the scripts passed to loadUrl can be checked.
 */
package com.renlatro.trainreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlatro.stub.StandInServer;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.fragments.TrainScheduleFragment;
import com.renlatro.trainreporter.fragments.TrainSchedulesFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Schedules, fare, seat availability, seat map and seat locator (J9-J12), each through the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = EnquiryJobs2Test.RecordingWebView.class)
public class EnquiryJobs2Test extends AppTestSupport {

    @Test
    public void scheduleLookupIsSavedListedSharedAndSwipedAwayWithUndo() throws Exception {
        HomeFragmentActivity home = launchHome();
        openFromHome(home, "Train schedule");
        waitFor(() -> current(home) instanceof TrainSchedulesFragment, 5000);
        // Only the number is typed, with no button press; the wait below relies on the lookup
        // starting from the text alone.
        type(home, R.id.etSearch, "12951");
        waitFor(() -> current(home) instanceof TrainScheduleFragment && shown(home).contains("MUMBAI RAJDHANI"), 15000);
        assertTrue(StandInServer.requests.toString(), StandInServer.requests.toString().contains("schedule?source=ir"));
        // The looked-up schedule is also stored; the swipe at the end of the test removes it
        // again.
        assertNotNull(BaseApplication.getInstance().getDataBaseHelper().getTrainSchedule("12951"));

        // a tapped stop opens with its full name and number; the first one folds again
        RecyclerView stops = view(home, R.id.recyclerView);
        // A folded stop shows its name but not the extra details such as 918, which appear only
        // once the row is opened.
        assertTrue(shown(home).toString(), shown(home).contains("KOTA JN (KOTA)") && !shown(home).contains("918"));
        tapRow(stops, 4);
        assertTrue(shown(home).toString(), shown(home).containsAll(Arrays.asList("Stn# 4", "KOTA JN (KOTA)", "04:10", "04:20", "918")));
        tapRow(stops, 2);
        assertFalse(shown(home).contains("Stn# 4") || shown(home).contains("918"));
        assertTrue(shown(home).contains("Stn# 2"));

        // share: the HTML table and the encrypted .trep of the same schedule
        Shadows.shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The tag is the Integer 2, and findByTag uses equals, so a button tagged with the String
        // "2" would not match.
        findByTag(home.getWindow().getDecorView(), 2).performClick();
        idle(300);
        Intent chooser = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull(shown(home).toString(), chooser);
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        File shared = new File(Helpers.getBaseStoragePath(), "shared");
        assertTrue(read(new File(shared, "schedule.html")).contains("4. KOTA JN (KOTA)"));
        // The .trep file holds ciphertext; decrypting it with the activity's own CryptLib must
        // give back the schedule text.
        assertTrue(home.getCryptLib().decrypt(read(new File(shared, "schedule.trep"))).contains("MUMBAI RAJDHANI"));

        // back on the saved list: swipe, undo, swipe again and let the snackbar go
        home.onBackPressed();
        waitFor(() -> current(home) instanceof TrainSchedulesFragment && shown(home).contains("MUMBAI RAJDHANI"), 5000);
        // The row must leave the list at once; the stored copy is checked only after the snackbar
        // has had time to close.
        swipe(((RecyclerView) view(home, R.id.recyclerView)).getChildAt(0));
        assertFalse(shown(home).contains("MUMBAI RAJDHANI"));
        byText(home.getWindow().getDecorView(), home.getString(R.string.ga_action_undo)).performClick();
        // idleFor moves the looper clock one second ahead, so the work and animations posted by
        // undo run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> shown(home).contains("MUMBAI RAJDHANI"), 3000);
        swipe(((RecyclerView) view(home, R.id.recyclerView)).getChildAt(0));
        // Four seconds on the looper clock let the snackbar time out, after which the deletion
        // reaches the database.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> BaseApplication.getInstance().getDataBaseHelper().getTrainSchedule("12951") == null, 3000);
        assertFalse(shown(home).contains("MUMBAI RAJDHANI"));
    }

    @Test
    public void fareShowsTheChargesOfTheChosenClass() {
        HomeFragmentActivity home = launchHome();
        openFromHome(home, "Fare enquiry");
        waitFor(() -> current(home) != null && current(home).getView() != null && current(home).getView().findViewById(R.id.etFromStation) != null, 5000);
        // Class position 2 and quota position 0; the request check below shows that position 2 is
        // sent as 3A.
        fillJourney(home, 2, 0);
        view(home, R.id.btnSearch).performClick();
        waitFor(() -> shown(home).contains("Total Fare: \t2676"), 10000);
        // 1384 km in 3A: base 2214, reservation 40, superfast 45, catering 250, GST 5 %
        List<String> texts = shown(home);
        // Worked: 2214 + 40 + 45 + 250 = 2549, and 5 % of that is 127.45, shown as 127; 2549 + 127
        // = 2676, the total waited for above.
        assertTrue(texts.toString(), texts.contains("1384") && texts.contains("Base Fare: \t2214") && texts.contains("GST: \t127"));
        assertTrue(StandInServer.requests.toString(), StandInServer.requests.toString().contains("trainType=3A"));
        // Counts the fare requests so far, so the wait below knows when the second search has
        // reached StandInServer.
        int asked = count("api/fare");
        view(home, R.id.btnSearch).performClick(); // a second search keeps one footer below the list
        waitFor(() -> count("api/fare") > asked, 10000);
        // Gives the reply time to be drawn before the footer count is read.
        idle(1000);
        assertEquals(1, ((ListView) view(home, R.id.listView)).getFooterViewsCount());
    }

    @Test
    public void seatAvailabilityShowsDateAndStatus() {
        HomeFragmentActivity home = launchHome();
        openFromHome(home, "Seat availability");
        waitFor(() -> current(home) != null && current(home).getView() != null && current(home).getView().findViewById(R.id.etFromStation) != null, 5000);
        fillJourney(home, 2, 0);
        view(home, R.id.btnSearch).performClick();
        waitFor(() -> view(home, R.id.resultlayout).getVisibility() == View.VISIBLE, 10000);
        LocalDate today = LocalDate.now();
        // The date field defaults to today, written day-month-year with no leading zeros, since
        // getDayOfMonth and getMonthValue are plain ints.
        assertEquals(today.getDayOfMonth() + "-" + today.getMonthValue() + "-" + today.getYear(),
                ((TextView) view(home, R.id.etJourneyDate)).getText().toString());
        String availability = ((TextView) view(home, R.id.availability)).getText().toString();
        // Either exactly four digits, or GNWL and digits, a slash, then WL and digits, as in
        // GNWL12/WL4.
        assertTrue(availability, availability.matches("\\d{4}|GNWL\\d+/WL\\d+"));
    }

    @Test
    public void seatMapAndLocatorLoadTheCoachAndMarkTheSeat() {
        HomeFragmentActivity home = launchHome();
        openFromHome(home, "Seat map");
        waitFor(() -> current(home) != null && current(home).getView() != null && current(home).getView().findViewById(R.id.wvAbout) != null, 5000);
        ((Spinner) view(home, R.id.spinner)).setSelection(2);
        idle(200);
        WebView map = view(home, R.id.wvAbout);
        // Spinner position 2 loads the garibrath page from the app's assets.
        assertEquals("file:///android_asset/seatmaps/garibrath.html", Shadows.shadowOf(map).getLastLoadedUrl());
        // onPageFinished is called by hand, since no page actually loads here, to trigger the
        // script the client sends after loading.
        Shadows.shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/seatmaps/garibrath.html");
        assertEquals("javascript:hideLastRow(0)", Shadows.shadowOf(map).getLastLoadedUrl());

        openFromHome(home, "Seat locator");
        waitFor(() -> current(home) != null && current(home).getView() != null && current(home).getView().findViewById(R.id.etSeatNumber) != null, 5000);
        ((Spinner) view(home, R.id.spinner)).setSelection(3);
        ((EditText) view(home, R.id.etSeatNumber)).setText("23");
        view(home, R.id.btnSearch).performClick();
        idle(200);
        WebView coach = view(home, R.id.wvAbout);
        assertEquals(View.VISIBLE, coach.getVisibility());
        assertEquals("file:///android_asset/seatmaps/sleeper.html", Shadows.shadowOf(coach).getLastLoadedUrl());
        // Cleared so that the list holds only what onPageFinished sends, not the page load itself.
        RecordingWebView.urls.clear();
        Shadows.shadowOf(coach).getWebViewClient().onPageFinished(coach, "file:///android_asset/seatmaps/sleeper.html");
        // The three scripts must come in this order: hide the last row, mark seat 23, then scroll
        // to it.
        assertEquals(Arrays.asList("javascript:hideLastRow(1)", "javascript:highlightSeats('P,23')",
                "javascript:scrollToElement('seat_23')"), RecordingWebView.urls);
    }

    /** Records every URL and script a WebView is given (under Robolectric no page runs). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it is shared by all WebViews and kept across tests until cleared.
         */
        static final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            // Calling through keeps ShadowWebView's last loaded URL current, which the other
            // assertions read.
            super.loadUrl(url);
        }
    }

    // ---- helpers: acting on the screen as a user does

    static void fillJourney(HomeFragmentActivity home, int classPosition, int quotaPosition) {
        ((EditText) view(home, R.id.etFromStation)).setText("MMCT - MUMBAI CENTRAL");
        ((EditText) view(home, R.id.etToStation)).setText("NDLS - NEW DELHI");
        ((EditText) view(home, R.id.etSearch)).setText("12951 - MUMBAI RAJDHANI");
        ((Spinner) view(home, R.id.spinner)).setSelection(classPosition);
        ((Spinner) view(home, R.id.spinnerQuota)).setSelection(quotaPosition);
        // Lets the spinners' selection callbacks run before the caller searches.
        idle(100);
    }

    static List<String> shown(HomeFragmentActivity home) {
        // Texts of every shown TextView in the whole window, so snackbars and toolbars count as
        // well as the current screen.
        return texts(home.getWindow().getDecorView());
    }

    static void type(HomeFragmentActivity home, int id, String text) {
        ((EditText) view(home, id)).setText(text);
        idle(100);
    }

    /** The action button with this tag that the current screen listens to. */
    static View findByTag(View root, Object tag) {
        // Needs a click listener as well as the tag, so a tagged view that nothing listens to is
        // skipped. Unlike byText, it ignores visibility and returns the first match found
        // depth-first.
        if (tag.equals(root.getTag()) && root.hasOnClickListeners()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByTag(((ViewGroup) root).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
