/*
 * Runs the HTML parsers behind running status, live station and trains between stations directly
 * on small pages, and checks that incomplete forms send no enquiry. page() wraps a body in html
 * tags under a cache key. MESSAGE is a site message inside a table cell that several parsers are
 * fed. The cache test seeds the Volley cache under two keys to see which outcome drops the cached
 * entry. The last test hands an error to a fragment after its activity is destroyed.
 */
package com.renlatro.trainreporter;

import static com.renlatro.trainreporter.EnquiryJobsTest.waitShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.volley.Cache;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.webrequesthandler.HTMLResponse;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.entities.LiveStationDetail;
import com.renlatro.trainreporter.htmlparsers.LiveStationsFromEnquiryParser;
import com.renlatro.trainreporter.htmlparsers.TrainBetweenStationsFromEnquiryParser;
import com.renlatro.trainreporter.htmlparsers.TrainStatusDetailParser;
import com.renlatro.trainreporter.htmlparsers.TrainStatusStationListParser;
import com.renlatro.trainreporter.responses.LiveStationResponse;
import com.renlatro.trainreporter.responses.TrainBetweenStationResponse;
import com.renlatro.trainreporter.responses.TrainStationListResponse;
import com.renlatro.trainreporter.responses.TrainStatusResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The rules the enquiry jobs rest on: the page parsers' results and error rules, and the input checks of the forms. */
@RunWith(RobolectricTestRunner.class)
public class EnquiryRulesTest extends AppTestSupport {

    /**
     * The message div sits inside a td; the status parser test below shows that only a message in
     * a cell is read.
     */
    static final String MESSAGE = "<table><tr><td><div id=\"divMessageText\"> Invalid train number 99999 </div></td></tr></table>";

    /**
     * The key is given as the first HTMLResponse argument; the cache test seeds entries under the
     * same keys.
     */
    static HTMLResponse page(String key, String body) {
        return new HTMLResponse(key, "<html><body>" + body + "</body></html>");
    }

    @Test
    public void stationListAndStatusParsersReadTheRunningDaysAndThePageMessage() {
        // The option with no value becomes the entry with an empty code and the name Select
        // station; the title up to # carries the running days.
        TrainStationListResponse list = (TrainStationListResponse) new TrainStatusStationListParser().parseHTML(page("k1",
                "<select id=\"jStation\"><option>Select</option><option value=\"NDLS\" title=\"Daily#x\">NEW DELHI</option>"
                        + "<option value=\"AGC\" title=\"MON,WED#7\"> AGRA CANTT </option></select>"));
        assertTrue(list.IsSuccess);
        assertEquals(3, list.Data.size());
        assertEquals("", list.Data.get(0).Code);
        assertEquals("Select station", list.Data.get(0).Name);
        // Daily expands to all seven days from MON to SUN, and option names are trimmed.
        assertEquals("MON,TUE,WED,THU,FRI,SAT,SUN", list.Data.get(1).Day);
        assertEquals("MON,WED", list.Data.get(2).Day);
        assertEquals("AGRA CANTT", list.Data.get(2).Name);

        list = (TrainStationListResponse) new TrainStatusStationListParser().parseHTML(page("k2",
                "<select id=\"jStation\"><option>Select</option></select>" + MESSAGE));
        assertFalse("a list of the placeholder alone is no list", list.IsSuccess);
        assertEquals("Invalid train number 99999", list.ErrorMessage);
        // ErrorType 1 goes with the site's own message; the broken pages below get 2.
        assertEquals(1, list.ErrorType);

        TrainStatusResponse status = (TrainStatusResponse) new TrainStatusDetailParser().parseHTML(page("k3",
                "<table id=\"ResTab\"><tbody><tr><td>Delay</td><td> No Delay </td><td>x</td></tr></tbody></table>"));
        // The first cell of a row is the key and the second cell, trimmed, is the value.
        assertTrue(status.IsSuccess);
        assertEquals("Delay", status.Data.get(0).Key);
        assertEquals("No Delay", status.Data.get(0).Value);

        status = (TrainStatusResponse) new TrainStatusDetailParser().parseHTML(page("k4",
                "<div id=\"divMessageText\">outside a cell</div>"));
        assertFalse(status.IsSuccess);
        assertNull("only a message inside a table cell counts", status.ErrorMessage);
        assertTrue(status.Data.isEmpty());
    }

    @Test
    public void liveStationAndBetweenParsersReadRowsAndDropOnlyFailedPagesFromTheCache() {
        // Entries are put under the keys the parsers are given below, so the test can see which
        // parse drops its entry.
        Cache cache = BaseApplication.getInstance().getRequestQueue().getCache();
        for (String key : new String[]{"live-bad", "between-message"}) {
            Cache.Entry entry = new Cache.Entry();
            entry.data = "cached".getBytes();
            // ttl and softTtl at Long.MAX_VALUE keep the entries from expiring during the test.
            entry.ttl = entry.softTtl = Long.MAX_VALUE;
            cache.put(key, entry);
        }

        // One row's cells: train links and [from - to], scheduled times, expected times in font
        // tags, delays, then platform.
        String cells = "<td><a>12903</a> <a>GOLDEN TEMPLE MAIL</a> [MMCT - ASR]</td><td>17:45 18:05</td>"
                + "<td><font>18:00</font> <font>18:20</font></td><td><font>15 min</font> <font>RT</font></td><td>3</td>";
        LiveStationResponse live = (LiveStationResponse) new LiveStationsFromEnquiryParser().parseHTML(page("live-ok",
                "<table><tr><th>Train</th></tr><tr class=\"lightGrey\">" + cells + "</tr></table>"));
        assertTrue(live.IsSuccess);
        LiveStationDetail d = live.Data.get(0);
        assertEquals("12903 GOLDEN TEMPLE MAIL MMCT ASR 3", d.TrainNumber + " " + d.TrainName + " " + d.From + " " + d.To + " " + d.PlatForm);
        // 15 min marks the arrival as delayed, and the expected times are flagged too; RT keeps
        // its text but is not a delay.
        assertTrue(d.IsETADelayed && d.IsETDDelayed && d.IsArrivalDelay);
        assertFalse("RT is right time", d.IsDepartureDelay);
        assertEquals("RT", d.DepartureDelay);

        // Without the bracketed from-to, the row is a broken page with ErrorType 2.
        live = (LiveStationResponse) new LiveStationsFromEnquiryParser().parseHTML(page("live-bad",
                "<table><tr class=\"basic\">" + cells.replace("[MMCT - ASR]", "MMCT ASR") + "</tr></table>"));
        assertEquals(2, live.ErrorType);
        assertEquals("Something went wrong. Please try again.", live.ErrorMessage);
        assertNull("a page that failed to parse is fetched anew", cache.get("live-bad"));

        // The first striped table is a heading; the train rows are read from the second.
        String striped = "<table class=\"table table-striped\"><tr><td>Result</td></tr></table><table class=\"table table-striped\"><tbody>";
        // The first cell runs number and name together, and the test expects the split after five
        // characters; the N day cell, fifth of seven, gives 0 in DaysOfRun.
        TrainBetweenStationResponse between = (TrainBetweenStationResponse) new TrainBetweenStationsFromEnquiryParser().parseHTML(page("k5",
                striped + "<tr><td>12002BHOPAL SHATABDI</td><td>08:40</td></tr><tr><td>Y</td><td>Y</td><td>Y</td><td>Y</td>"
                        + "<td class=\"dayOfRunStyleX\">N</td><td>Y</td><td>Y</td><td>NDLS BPL</td><td>06:00 14:40</td></tr></tbody></table>"));
        assertTrue(between.IsSuccess);
        assertEquals("12002", between.Data.get(0).TrainNumber);
        assertEquals("BHOPAL SHATABDI", between.Data.get(0).TrainName);
        assertArrayEquals(new int[]{1, 1, 1, 1, 0, 1, 1}, between.Data.get(0).DaysOfRun);
        assertEquals("NDLS BPL 06:00 14:40", between.Data.get(0).Origin + " " + between.Data.get(0).Destination + " "
                + between.Data.get(0).DepTime + " " + between.Data.get(0).ArrTime);

        between = (TrainBetweenStationResponse) new TrainBetweenStationsFromEnquiryParser().parseHTML(page("k6",
                striped + "<tr><td>12002</td></tr></tbody></table>"));
        assertEquals("a train cell shorter than number and name is a broken page", 2, between.ErrorType);

        between = (TrainBetweenStationResponse) new TrainBetweenStationsFromEnquiryParser().parseHTML(page("between-message",
                "<table class=\"table table-striped\"><tr><td>Result</td></tr></table>" + MESSAGE));
        assertFalse(between.IsSuccess);
        assertEquals(1, between.ErrorType);
        assertEquals("Invalid train number 99999", between.ErrorMessage);
        // This parse failed with the site's own message, so, unlike live-bad, the cached page is
        // kept.
        assertNotNull("the site's own message stays cached", cache.get("between-message"));
    }

    @Test
    public void formsAskForWhatIsMissingBeforeAnyEnquiry() {
        // The controller is kept in screen so the test can pause, stop and destroy the activity at
        // the end.
        ActivityController<HomeFragmentActivity> screen = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        HomeFragmentActivity a = screen.get();
        settle(a);
        openFromHome(a, "Running status");
        TextView train = view(a, R.id.etSearch);
        int asked = count("/enquiry/stations");
        // Both an empty box and four digits draw the same message; killToast runs between rounds
        // so the second wait is not met by the first toast.
        for (String typed : new String[]{"", "1234"}) {
            train.setText(typed);
            view(a, R.id.imbSearch).performClick();
            waitShown(a, "Please enter a correct train number.", 3000);
            a.killToast();
        }
        assertEquals(asked, count("/enquiry/stations"));
        train.setText("99999"); // five digits, but no such train: the site's message is shown
        waitShown(a, "Invalid train number 99999", 15000);

        // Live and between requests are summed before two incomplete forms, and the sum must stay
        // the same.
        int enquiries = count("/enquiry/live") + count("/enquiry/between");
        a.onBackPressed();
        idle(300);
        openFromHome(a, "Live station");
        view(a, R.id.btnSearch).performClick();
        waitShown(a, "Please fill all entries.", 3000);
        a.killToast();

        a.onBackPressed();
        idle(300);
        openFromHome(a, "Trains between stations");
        ((TextView) view(a, R.id.etFromStation)).setText("NDLS");
        view(a, R.id.btnSearch).performClick();
        waitShown(a, "Please fill all entries.", 3000);
        assertEquals(enquiries, count("/enquiry/live") + count("/enquiry/between"));

        BaseFragment left = (BaseFragment) current(a); // an error that arrives after the user left the app is dropped
        // The lifecycle runs in order to destroy before the late error is delivered; the test
        // passes as long as handleError does not throw.
        screen.pause().stop().destroy();
        left.handleError(new ErrorData());
    }
}
