/*
 * Drives the running-status, live-station, trains-between-stations and autocomplete screens of
 * HomeFragmentActivity under Robolectric, then reads back the widgets and the requests recorded in
 * StandInServer.requests. Each test launches the home screen, opens a screen by its home label and
 * fills it as a user would. Replies arrive asynchronously, so each test then waits, with a time
 * limit, for the result. Two tests switch app settings (UseV2, ParseOnServer) to exercise other
 * request paths. Clocks are fixed per test through the stub.now property and Joda's DateTimeUtils,
 * and the @After method restores both. waitShown is also reused by EnquiryRulesTest.
 */
package com.renlatro.trainreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlatro.common.webrequesthandler.BaseHttpRequest;
import com.renlatro.common.webrequesthandler.RequestMethod;
import com.renlatro.common.webrequesthandler.RequestParam;
import com.renlatro.stub.StandInServer;
import com.renlatro.trainreporter.Utils.ColorHelper;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.fragments.TrainScheduleFragment;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The enquiry jobs J6, J7, J8 and J25 through the app as a user drives it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EnquiryJobsTest extends AppTestSupport {

    /**
     * Runs after every test, a failing one too, so a time fixed by thursday never carries into the
     * next test.
     */
    @After
    public void realClocks() {
        System.clearProperty("stub.now");
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Both clocks (the app's and the stand-in's) on Thursday 2026-12-17 at the given time. */
    static void thursday(int hour) {
        // %02d pads the hour, so hour 9 gives 2026-12-17T09:00 and hour 16 gives 2026-12-17T16:00.
        System.setProperty("stub.now", String.format("2026-12-17T%02d:00", hour));
        // Joda's clock is fixed to the same wall time in the default zone, so both clocks agree on
        // the day and hour.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 17, hour, 0).getMillis());
    }

    @Test
    public void runningStatusListsStationsThenShowsTheStatusOfADayTheTrainRuns() {
        HomeFragmentActivity a = launchHome();
        // The clock is fixed after launch but before the screen opens, so the screen's day logic
        // sees a Thursday.
        thursday(10);
        openFromHome(a, "Running status");
        ((TextView) view(a, R.id.etSearch)).setText("12002"); // five digits start the search
        Spinner stations = view(a, R.id.stationList), days = view(a, R.id.days);
        // The station list comes back asynchronously; the wait ends only once the spinner's
        // adapter holds exactly five entries.
        waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 5, 15000);
        assertEquals("Today", days.getSelectedItem());

        stations.setSelection(2); // AGRA CANTT: the Shatabdi runs there on Thursdays
        RecyclerView list = view(a, R.id.recyclerView);
        // Selecting a station starts a status enquiry; the list is ready once it is visible and
        // has at least one row.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0, 15000);
        TextView delay = row(list, "Delay");
        assertEquals("Delayed by 38 min", delay.getText().toString());
        // A delay is coloured with ColorHelper's red; the source station below checks the green
        // case.
        assertEquals(ColorHelper.getInstance().getRed(), delay.getCurrentTextColor());
        assertEquals("AGRA CANTT (AGC)", row(list, "Station").getText().toString());

        stations.setSelection(1); // its source: no delay, in green
        // Visibility alone is still true from the previous station, so the wait also needs the
        // station row to name NDLS.
        waitFor(() -> list.getVisibility() == View.VISIBLE && row(list, "Station").getText().toString().contains("NDLS"), 15000);
        assertEquals(ColorHelper.getInstance().getGreen(), row(list, "Delay").getCurrentTextColor());

        // The status request count is taken before the day changes, so the check below proves no
        // enquiry is sent for a day the train does not run.
        int asked = count("/enquiry/status");
        days.setSelection(2); // Tomorrow is a Friday: the train does not run, nothing is asked
        // The message names every day except THU, so it must come from the station's running days,
        // not from a request.
        waitShown(a, "The train does not reach this station on MON,TUE,WED,THU,SAT,SUN.", 5000);
        assertEquals(asked, count("/enquiry/status"));
    }

    @Test
    public void liveStationShowsTheTrainsDueWithTheirDelaysColoured() {
        HomeFragmentActivity a = launchHome();
        // The departures asserted below, 16:55 and 18:20, fall within the four hours after this
        // fixed time.
        thursday(16);
        openFromHome(a, "Live station");
        ((TextView) view(a, R.id.etFromStation)).setText("NDLS - NEW DELHI");
        ((RadioButton) view(a, R.id.rb4hours)).performClick();
        view(a, R.id.btnSearch).performClick(); // the to-station stays empty
        waitShown(a, "3 trains found.", 15000);
        // The whole request list is the failure message, so a mismatch shows every recorded
        // request.
        assertTrue(StandInServer.requests.toString(), last("/enquiry/live").contains("POST"));

        List<View> rows = rows(view(a, R.id.recyclerView));
        assertEquals(3, rows.size());
        View rajdhani = rows.get(0), mail = rows.get(2);
        // rows() binds each row through the adapter, so rows are read even if they are not laid
        // out on screen.
        assertEquals("NEW DELHI RAJDHANI (12952)", text(rajdhani, R.id.trainNumber));
        assertEquals("16:55", text(rajdhani, R.id.etd));
        // An on-time departure is green; the mail, 15 min late, has both its departure time and
        // its delay in red.
        assertEquals(ColorHelper.getInstance().getGreen(), ((TextView) rajdhani.findViewById(R.id.etd)).getCurrentTextColor());
        assertEquals("GOLDEN TEMPLE MAIL (12903)", text(mail, R.id.trainNumber));
        assertEquals("18:20", text(mail, R.id.etd));
        assertEquals("15 min", text(mail, R.id.delayD));
        assertEquals(ColorHelper.getInstance().getRed(), ((TextView) mail.findViewById(R.id.etd)).getCurrentTextColor());
        assertEquals(ColorHelper.getInstance().getRed(), ((TextView) mail.findViewById(R.id.delayD)).getCurrentTextColor());
        // isShown is false once the form container or any of its ancestors is not visible.
        assertFalse("the form folds away", view(a, R.id.controls).isShown());
    }

    @Test
    public void trainsBetweenStationsShowTheDaysOfRunAndATapOpensTheOptions() {
        HomeFragmentActivity a = launchHome();
        openFromHome(a, "Trains between stations");
        ((TextView) view(a, R.id.etFromStation)).setText("NDLS - NEW DELHI");
        ((TextView) view(a, R.id.etToStation)).setText("CNB - KANPUR CENTRAL");
        Spinner type = view(a, R.id.spinner);
        // The train-type spinner starts at All; index 1 narrows the search.
        assertEquals("All", type.getSelectedItem());
        type.setSelection(1); // Rajdhani
        view(a, R.id.btnSearch).performClick();
        waitShown(a, "1 train found.", 15000);

        RecyclerView list = view(a, R.id.recyclerView);
        View train = rows(list).get(0);
        assertEquals("NEW DELHI HOWRAH RAJDHANI (12302)", text(train, R.id.trainNumber));
        assertEquals("Dep: 16:55", text(train, R.id.depTime));
        assertEquals("Arr: 21:55", text(train, R.id.arvTime));
        int red = ColorHelper.getInstance().getRed(), green = ColorHelper.getInstance().getGreen();
        int[] ids = {R.id.day_m, R.id.day_t, R.id.day_w, R.id.day_th, R.id.day_f, R.id.day_s, R.id.day_su};
        // ids runs Monday to Sunday, so d == 1 is Tuesday: the only day expected in red, every
        // other day green.
        for (int d = 0; d < 7; d++) {
            assertEquals("day " + d, d == 1 ? red : green, ((TextView) train.findViewById(ids[d])).getCurrentTextColor());
        }

        // tapRow works on laid-out child views, unlike rows(), hence the wait for at least one
        // child.
        waitFor(() -> list.getChildCount() > 0, 5000);
        tapRow(list, 0);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("option_dialog") != null, 5000);
        // A short idle lets the dialog create and lay out its views before isShown is checked.
        idle(300);
        View options = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("option_dialog")).getView();
        assertTrue(options.findViewById(R.id.llTrainSchedule).isShown());
        assertTrue(options.findViewById(R.id.llOrderFood).isShown());
        // For a train tapped in the search results, the options offer schedule and food but not
        // PNR status.
        assertFalse(options.findViewById(R.id.llPNRStatus).isShown());
        options.findViewById(R.id.llTrainStatus).performClick();
        idle(500);
        // Choosing train status moves to the running-status screen with number and name joined by
        // a dash, and that screen then asks for the station list.
        assertEquals("12302-NEW DELHI HOWRAH RAJDHANI", ((TextView) view(a, R.id.etSearch)).getText().toString());
        waitFor(() -> count("/enquiry/stations") > 0, 15000);
    }

    @Test
    public void stationsAndTrainsAutocompleteFromTheDatabaseAndUnknownTrainsAreUploaded() {
        HomeFragmentActivity a = launchHome();
        DataBaseHelper db = BaseApplication.getInstance().getDataBaseHelper();
        // The train must first be stored before it is removed, so the search below meets 12903 as
        // a train missing from the database.
        waitFor(() -> db.getTrain("12903") != null, 15000); // the start-up sync added it
        // The number is passed as a bind argument of the SQL, not joined into the statement text.
        db.getWritableDatabase().execSQL("DELETE FROM Master_Train WHERE Number = ?", new Object[]{"12903"});

        openFromHome(a, "Trains between stations");
        AutoCompleteTextView from = view(a, R.id.etFromStation), to = view(a, R.id.etToStation);
        // Lower-case input matches upper-case codes and names: mumbai finds MMCT, ndl finds only
        // NDLS.
        assertEquals("MMCT - MUMBAI CENTRAL", complete(from, "mumbai").get(0));
        assertEquals("[NDLS - NEW DELHI]", complete(to, "ndl").toString());
        // pick copies the first suggestion's text into each box.
        pick(from, 0);
        pick(to, 0);
        assertEquals("NDLS - NEW DELHI", to.getText().toString());
        view(a, R.id.btnSearch).performClick();
        waitShown(a, "2 trains found.", 15000);
        // A train in the results that is missing from the database is uploaded and stored again
        // with its origin; 12951 is stored too.
        waitFor(() -> count("/trainreporter/UploadMasterTrains") > 0, 15000);
        assertEquals("MUMBAI CENTRAL", db.getTrain("12903").From);
        assertNotNull(db.getTrain("12951"));

        // Back returns to the home screen before the next screen is opened.
        a.onBackPressed();
        idle(500);
        openFromHome(a, "Running status");
        AutoCompleteTextView train = view(a, R.id.etSearch);
        assertEquals("[12903 - GOLDEN TEMPLE MAIL]", complete(train, "golden").toString());
        // With no match the adapter stays empty, so complete waits its full 1.5 s and returns an
        // empty list.
        assertTrue(complete(train, "zzz").isEmpty());
    }

    @Test
    public void v2PathShowsTheStatusAndTellsAnInvalidTrainApart() {
        HomeFragmentActivity a = launchHome();
        // The flag is set on the settings object the app reads, before the screen opens, so the
        // running-status screen uses the api/v1 monitor endpoints.
        BaseApplication.getInstance().getApplicationSettings().UseV2 = true;
        openFromHome(a, "Running status");
        TextView train = view(a, R.id.etSearch);
        train.setText("12951");
        Spinner stations = view(a, R.id.stationList);
        // This path yields six stations for 12951 and is given a longer 20 s limit.
        waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 6, 20000);
        assertTrue(count("/api/v1/monitors/station-list") > 0);
        stations.setSelection(3);
        RecyclerView list = view(a, R.id.recyclerView);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0, 20000);
        assertEquals("RATLAM JN (RTM)", row(list, "Station").getText().toString());
        assertTrue(count("/api/v1/monitors/train-status") > 0);

        // Changing the day with the four-digit text still sends an NTES request carrying
        // trainNo=1295, and the invalid-number message is shown.
        train.setText("1295"); // a wrong number, then another day
        ((Spinner) view(a, R.id.days)).setSelection(0);
        waitShown(a, "Invalid train number or date", 20000);
        assertTrue(last("/ntes/NTES").contains("trainNo=1295"));
    }

    @Test
    public void parseOnServerPathShowsTrainsBetweenStationsAndSchedules() {
        HomeFragmentActivity a = launchHome();
        // With this flag the between-stations and schedule enquiries go as POSTs to other hosts,
        // checked by the recorded request prefixes.
        BaseApplication.getInstance().getApplicationSettings().ParseOnServer = true;
        openFromHome(a, "Trains between stations");
        ((TextView) view(a, R.id.etFromStation)).setText("MMCT");
        ((TextView) view(a, R.id.etToStation)).setText("NDLS");
        view(a, R.id.btnSearch).performClick();
        waitShown(a, "2 trains found.", 15000);
        assertTrue(last("GetTrainBetweenStations").startsWith("POST www.trainapp.example/"));
        List<View> rows = rows(view(a, R.id.recyclerView));
        assertEquals("MUMBAI RAJDHANI (12951)", text(rows.get(0), R.id.trainNumber));
        assertEquals("Arr: 17:45", text(rows.get(1), R.id.arvTime));

        openFromHome(a, "Train schedule");
        ((TextView) view(a, R.id.etSearch)).setText("12951");
        // No button is pressed: typing the number is enough, and the wait ends once
        // TrainScheduleFragment is current and shows the train name.
        waitFor(() -> current(a) instanceof TrainScheduleFragment && shown(a).contains("MUMBAI RAJDHANI"), 15000);
        assertTrue(last("GetTrainSchedule").startsWith("POST www.railhelper.example/"));
        // a site page is asked for as a page, not as JSON
        assertFalse(new BaseHttpRequest(a, RequestParam.NONE, RequestMethod.POST, "", false, BaseHttpRequest.STRING_REQUEST).getHeaders().containsKey("Accept"));
    }

    // ---- helpers: act on the screen as a user does, and read it back

    /** Types into an autocomplete box and returns the suggestions it offers. */
    static List<String> complete(AutoCompleteTextView box, String typed) {
        // Focus is taken before typing, as a user's tap would.
        box.requestFocus();
        box.setText(typed);
        List<String> out = new ArrayList<>();
        ListAdapter adapter = box.getAdapter();
        // Polls in 100 ms idles for up to 1.5 s and stops as soon as any suggestion appears.
        long end = System.currentTimeMillis() + 1500;
        do {
            idle(100); // the filter runs on its own thread
        } while (adapter.getCount() == 0 && System.currentTimeMillis() < end);
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf also turns a null item into the text null instead of throwing.
            out.add(String.valueOf(adapter.getItem(i)));
        }
        return out;
    }

    /** Picks a suggestion: the box takes its text. */
    static void pick(AutoCompleteTextView box, int position) {
        // The text is set directly, not through a dropdown click, so no item-click listener of the
        // box runs.
        box.setText(String.valueOf(box.getAdapter().getItem(position)));
        idle(100);
    }

    /** Every row of the list, bound as the list binds it. */
    static List<View> rows(RecyclerView list) {
        // The adapter's holder type is unknown here, so the raw adapter is assigned to a generic
        // one unchecked.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per position, built and bound by the adapter itself, covers
            // off-screen rows too; these views are not the ones the RecyclerView shows.
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    /** The value view of the status row with the given key. */
    static TextView row(RecyclerView list, String key) {
        // Returns the value view of the first row whose key matches; if none matches, the test
        // fails naming the key.
        for (View r : rows(list)) {
            if (key.equals(text(r, R.id.key))) {
                return r.findViewById(R.id.value);
            }
        }
        throw new AssertionError("no row " + key);
    }

    static String text(View row, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // row has no such id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void waitShown(HomeFragmentActivity a, String message, long ms) {
        // The timeout is caught and rethrown so the failure names the awaited message and lists
        // everything that was on screen.
        try {
            waitFor(() -> shown(a).contains(message), ms);
        } catch (AssertionError e) {
            throw new AssertionError("not shown: " + message + "; screen: " + shown(a), e);
        }
    }

    /** The texts on the screen, and the message bar's text (it may already have given way to the next one). */
    static List<String> shown(HomeFragmentActivity a) {
        List<String> out = texts(a.getWindow().getDecorView());
        // getSnackbar() is null until a message bar has been made, and then only the screen texts
        // are returned.
        if (a.getSnackbar() != null) {
            out.add(((TextView) a.getSnackbar().getView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        }
        return out;
    }

    static String last(String path) {
        // An empty result when no request matches makes the callers' startsWith and contains
        // checks fail instead of throwing.
        String found = "";
        for (String r : StandInServer.requests) {
            // Each later match overwrites the earlier one, so the most recent matching request
            // wins.
            found = r.contains(path) ? r : found;
        }
        return found;
    }
}

