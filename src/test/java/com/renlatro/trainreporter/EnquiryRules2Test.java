/*
 * Checks the input guards and error rules of the schedule, fare, seat-availability and
 * seat-locator screens, and how TrainFareApiResponse, TrainSeatApiResponse and
 * TrainScheduleFromEnquiryParser turn site replies into responses. The screen tests run on a fixed
 * 360x640 dp xhdpi configuration. Each launches the home screen and fills fields with the
 * fillJourney and type helpers of EnquiryJobs2Test. Request counts are taken before and after a
 * search to prove that a rejected form sends nothing. The last test seeds three schedules and
 * swipes rows to check that pending deletions remove exactly the swiped trains.
 */
package com.renlatro.trainreporter;

import static com.renlatro.trainreporter.EnquiryJobs2Test.fillJourney;
import static com.renlatro.trainreporter.EnquiryJobs2Test.shown;
import static com.renlatro.trainreporter.EnquiryJobs2Test.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlatro.common.helpers.Json;
import com.renlatro.stub.StandInServer;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.entities.TrainSchedule;
import com.renlatro.trainreporter.entities.ir.api.TrainFareApiResponse;
import com.renlatro.trainreporter.entities.ir.api.TrainSeatApiResponse;
import com.renlatro.trainreporter.fragments.TrainSchedulesFragment;
import com.renlatro.trainreporter.htmlparsers.TrainScheduleFromEnquiryParser;
import com.renlatro.trainreporter.responses.TrainFareResponse;
import com.renlatro.trainreporter.responses.TrainScheduleResponse;
import com.renlatro.trainreporter.responses.TrainSeatResponse;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Input checks and error rules of the schedule, fare, seat and seat-locator jobs (J9-J12). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EnquiryRules2Test extends AppTestSupport {

    @Test
    public void scheduleSearchNeedsFiveDigitsAndAnUnknownTrainIsAskedOnce() {
        HomeFragmentActivity home = launchHome();
        openFromHome(home, "Train schedule");
        waitFor(() -> current(home) instanceof TrainSchedulesFragment, 5000);
        // Schedule requests are counted before the four-digit search, so the check after the click
        // proves none was sent.
        int asked = count("schedule?");
        type(home, R.id.etSearch, "1295");
        view(home, R.id.imbSearch).performClick();
        idle(300);
        assertTrue(shown(home).contains(home.getString(R.string.ga_message_error_enter_train_number)));
        assertEquals(asked, count("schedule?"));

        // the site's "no matching train" page is shown, not fetched again and again
        type(home, R.id.etSearch, "99999");
        // No click follows the five digits: typing them is enough to send the request.
        waitFor(() -> shown(home).contains("Sorry no matching train was found"), 10000);
        // The extra idle gives any repeated fetch time to happen before the count is checked.
        idle(1500);
        // Exactly one request for 99999 is allowed, and no schedule may be stored for a train the
        // site did not find.
        assertEquals(StandInServer.requests.toString(), 1, count("trainNo=99999"));
        assertNull(BaseApplication.getInstance().getDataBaseHelper().getTrainSchedule("99999"));
    }

    @Test
    public void fareAndSeatNeedEveryEntryAndShowTheSiteError() {
        HomeFragmentActivity home = launchHome();
        openFromHome(home, "Fare enquiry");
        // Waits until the current fragment's view holds the fare form's from-station field.
        waitFor(() -> current(home) != null && current(home).getView() != null && current(home).getView().findViewById(R.id.etFromStation) != null, 5000);
        int asked = count("api/fare");
        // fillJourney fills the form, then the train box is cleared so that one entry is missing.
        fillJourney(home, 7, 0);
        ((EditText) view(home, R.id.etSearch)).setText("");
        view(home, R.id.btnSearch).performClick();
        idle(300);
        assertTrue(shown(home).contains(home.getString(R.string.ga_message_error_fill_all_entries)));
        assertEquals(asked, count("api/fare"));
        // the Rajdhani has no sleeper class
        ((EditText) view(home, R.id.etSearch)).setText("12951 - MUMBAI RAJDHANI");
        view(home, R.id.btnSearch).performClick();
        // The site's error is shown as text and the fare list stays GONE.
        waitFor(() -> shown(home).contains("Class does not exist for train 12951"), 10000);
        assertEquals(View.GONE, view(home, R.id.listView).getVisibility());

        openFromHome(home, "Seat availability");
        waitFor(() -> current(home) != null && current(home).getView() != null && current(home).getView().findViewById(R.id.resultlayout) != null, 5000);
        fillJourney(home, 2, 0);
        ((EditText) view(home, R.id.etToStation)).setText("ASR - AMRITSAR JN");
        // A destination off the train's route draws the site's route error, and the result layout
        // stays GONE.
        view(home, R.id.btnSearch).performClick();
        waitFor(() -> shown(home).contains("Station not on the route of train 12951"), 10000);
        assertEquals(View.GONE, view(home, R.id.resultlayout).getVisibility());
    }

    @Test
    public void siteRepliesAreConvertedByTheirRules() throws Exception {
        // An Invalid Captcha message converts to a failure marked for retry.
        TrainFareResponse captcha = Json.deSerialize("{\"errorMessage\":\"Invalid Captcha - retry\"}", TrainFareApiResponse.class).convert();
        assertTrue(captcha.isRetry);
        assertFalse(captcha.IsSuccess);
        TrainFareResponse down = Json.deSerialize("{\"errorMessage\":\"Service unavailable at this time - later\"}", TrainFareApiResponse.class).convert();
        // A service-unavailable message is replaced by the app's own facility-not-available
        // string.
        assertEquals(BaseApplication.getInstance().getString(R.string.ga_message_error_facility_not_available), down.ErrorMessage);
        TrainSeatResponse other = Json.deSerialize("{\"errorMessage\":\"Journey date is outside - ARP\"}", TrainSeatApiResponse.class).convert();
        // Other messages are cut at the dash, keeping the space before it, and are not retried:
        // "Journey date is outside - ARP" becomes "Journey date is outside ".
        assertEquals("Journey date is outside ", other.ErrorMessage);
        assertFalse(other.isRetry);
        // With a day list, Data holds the first day: from AVAILABLE-0012 only 0012 is kept as
        // Availability, with 1-2-2027 as SeatDate.
        TrainSeatResponse seats = Json.deSerialize("{\"avlDayList\":[{\"availablityDate\":\"1-2-2027\",\"availablityStatus\":\"AVAILABLE-0012\"},"
                + "{\"availablityDate\":\"2-2-2027\",\"availablityStatus\":\"GNWL5/WL3\"}]}", TrainSeatApiResponse.class).convert();
        assertTrue(seats.IsSuccess);
        assertEquals("0012", seats.Data.Availability);
        assertEquals("1-2-2027", seats.Data.SeatDate);
        // page() from EnquiryRulesTest wraps the body in html tags; a second striped table holding
        // only one short cell must parse to a failure, not a schedule.
        TrainScheduleResponse shortHeader = (TrainScheduleResponse) new TrainScheduleFromEnquiryParser().parseHTML(EnquiryRulesTest.page("s1",
                "<table class=\"table table-striped\"></table><table class=\"table table-striped\"><tr><td>1295</td></tr></table>"));
        assertFalse(shortHeader.IsSuccess);
    }

    @Test
    public void seatLocatorChecksTheSeatAgainstTheCoach() {
        HomeFragmentActivity home = launchHome();
        openFromHome(home, "Seat locator");
        waitFor(() -> current(home) != null && current(home).getView() != null && current(home).getView().findViewById(R.id.etSeatNumber) != null, 5000);
        // no coach chosen
        ((EditText) view(home, R.id.etSeatNumber)).setText("12");
        // A seat number with no coach chosen fails the fill-all-entries check.
        view(home, R.id.btnSearch).performClick();
        idle(200);
        assertTrue(shown(home).contains(home.getString(R.string.ga_message_error_fill_all_entries)));
        // Each case is {coach index, first seat past the coach, last seat}: coach 1 rejects 73
        // with the range 1 to 72 and keeps the web view GONE, then accepts 72 and shows it.
        int[][] cases = {{1, 73, 72}, {3, 65, 64}, {4, 47, 46}, {8, 109, 108}};
        for (int[] c : cases) {
            ((Spinner) view(home, R.id.spinner)).setSelection(c[0]);
            ((EditText) view(home, R.id.etSeatNumber)).setText(String.valueOf(c[1]));
            view(home, R.id.btnSearch).performClick();
            idle(200);
            assertTrue(shown(home).toString(), shown(home).contains(home.getString(R.string.ga_message_error_seat_number_validation, 1, c[2])));
            assertEquals(View.GONE, view(home, R.id.wvAbout).getVisibility());
            ((EditText) view(home, R.id.etSeatNumber)).setText(String.valueOf(c[2]));
            view(home, R.id.btnSearch).performClick();
            idle(200);
            assertEquals(View.VISIBLE, view(home, R.id.wvAbout).getVisibility());
        }
        ((EditText) view(home, R.id.etSeatNumber)).setText("99999999999"); // past any int: no seat either
        // Eleven digits exceed the int range, and the range in the message is still that of the
        // last coach chosen, 1 to 108.
        view(home, R.id.btnSearch).performClick();
        idle(200);
        assertTrue(shown(home).contains(home.getString(R.string.ga_message_error_seat_number_validation, 1, 108)));
    }

    @Test
    public void rowsBelowASwipedScheduleKeepTheirOwnTrains() {
        HomeFragmentActivity home = launchHome();
        DataBaseHelper db = BaseApplication.getInstance().getDataBaseHelper();
        // Three schedules go straight into the database, with NA for RunsFromSource, RunsOn and
        // RunsTo.
        for (String no : new String[]{"12951", "12952", "12953"}) {
            TrainSchedule s = new TrainSchedule();
            s.TrainNo = no;
            s.TrainName = "TRAIN " + no;
            s.RunsFromSource = s.RunsOn = s.RunsTo = "NA";
            db.insertTrainSchedule(s);
        }
        openFromHome(home, "Train schedule");
        RecyclerView list = view(home, R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3, 5000);
        String first = trainAt(list, 0);
        // Once the top row is swiped away, position 0 holds the next train, read as second.
        swipe(list.getLayoutManager().findViewByPosition(0));
        String second = trainAt(list, 0);
        // A long click on the new top row must copy that row's own number and name joined by a
        // dash, not the swiped train's.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.llWrapper).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(second + "-TRAIN " + second, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // swiped too before the first deletion is final: both swiped trains go, the third stays
        swipe(list.getLayoutManager().findViewByPosition(0));
        // Advances the main looper four seconds so the pending deletions run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> db.getTrainSchedule(first) == null && db.getTrainSchedule(second) == null, 3000);
        // Only the third schedule remains.
        assertEquals(1, db.getAllTrainSchedules().size());
    }

    private static String trainAt(RecyclerView list, int position) {
        // Reads the train number from the view laid out at that position; with no view there it
        // throws NullPointerException.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.txtPNRNumber)).getText().toString();
    }
}
