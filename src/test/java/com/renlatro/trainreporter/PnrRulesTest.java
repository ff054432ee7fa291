/*
 * Checks the rules under the PNR screens: which inputs count as PNRs, how swiped rows keep their
 * own PNRs, how the enquiry page's AJAX replies end a lookup or keep the page open, and that each
 * settings path fetches the same status and flags only changed PNRs. reply() feeds an AJAX reply
 * to PnrStatusActivity's JavaScript interface, and result() reads the page's "result" extra back
 * as a PnrStatusEvent. Saved rows come from the API reply through apiData. The periodic check runs
 * by calling TrainV2ReporterReceiver directly with type 1.
 */
package com.renlatro.trainreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.helpers.Json;
import com.renlatro.stub.StandInServer;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.activities.PnrStatusActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.PnrStatusHandler;
import com.renlatro.trainreporter.common.TrainReporterApplicationSettings;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.entities.PNRStatusData;
import com.renlatro.trainreporter.entities.ir.api.PnrStatusApiResponse;
import com.renlatro.trainreporter.events.PnrStatusEvent;
import com.renlatro.trainreporter.interfaces.IPnrStatusHandler;
import com.renlatro.trainreporter.receivers.TrainV2ReporterReceiver;
import com.renlatro.trainreporter.responses.PNRStatusResponse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the PNR jobs rest on: the 10-digit check, the enquiry page's replies, the status paths and change detection. */
@RunWith(RobolectricTestRunner.class)
public class PnrRulesTest extends AppTestSupport {

    /** The site's PNR API as the stand-in serves it (the app learns it from GetServerUrls). */
    private static final String SITE_API = "https://enquiry.indianrail.gov.in/enquiry/api/pnr/";
    /**
     * Replies to this URL prefix are the ones the page treats as the lookup's answer; the prefix
     * alone is enough, no PNR needs appending.
     */
    private static final String CAPTCHA_URL = "https://enquiry.indianrail.gov.in/enquiry/CommonCaptcha?inputPnrNo=";

    /**
     * Twelve digits are rejected by search and nine by SMS. A number with extra text and dashes is
     * reduced to its ten digits and looked up.
     */
    @Test
    public void searchAndSmsTakeOnlyTenDigitPnrs() throws Exception {
        HomeFragmentActivity home = launchHome();
        openFromHome(home, "PNR status");
        waitFor(() -> home.findViewById(R.id.etSearch) != null, 5000);
        TextView search = home.findViewById(R.id.etSearch);
        search.setText("214567890123");
        home.findViewById(R.id.imbSearch).performClick();
        waitFor(() -> PnrJobsTest.shown(home, "Please enter a PNR number."), 3000);
        // A rejected search starts no enquiry page.
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        shadowOf(BaseApplication.getInstance()).grantPermissions(android.Manifest.permission.SEND_SMS, android.Manifest.permission.READ_PHONE_STATE);
        search.setText("214567890");
        home.findViewById(R.id.imbMessage).performClick();
        waitFor(() -> PnrJobsTest.shown(home, "Please enter a 10 digit PNR number."), 3000);

        // Non-digits are dropped: "PNR 214-567-8902" becomes "2145678902", the value answerPnrPage
        // asserts in the page's extra.
        search.setText("PNR 214-567-8902");
        home.findViewById(R.id.imbSearch).performClick();
        PnrJobsTest.answerPnrPage(home, "2145678902");
        waitFor(() -> BaseApplication.getInstance().getDataBaseHelper().getPNRDetail("2145678902") != null, 5000);
    }

    @Test
    public void rowsBelowASwipedRowKeepTheirOwnPnrs() throws Exception {
        HomeFragmentActivity home = launchHome();
        DataBaseHelper db = BaseApplication.getInstance().getDataBaseHelper();
        // The three rows are copies of one API reply that differ only in their PNR.
        for (String pnr : new String[]{"2145600001", "2145600002", "2145600003"}) {
            PNRStatusData d = apiData("2145678901");
            d.PNRNumber = pnr;
            db.insertPNRDetail(d);
        }
        openFromHome(home, "PNR status");
        RecyclerView list = view(home, R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3, 5000);
        String first = pnrAt(list, 0);
        swipe(list.getLayoutManager().findViewByPosition(0));
        // After the swipe, the row at position 0 is the next PNR. Its long click must copy that
        // row's own number, not the swiped one.
        String second = pnrAt(list, 0);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.llWrapper).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(second, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // swiped too before the first deletion is final: both swiped PNRs go, the third stays
        swipe(list.getLayoutManager().findViewByPosition(0));
        // Four seconds of looper time let both pending deletes fire, so only the third row
        // remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> db.getPNRDetail(first) == null && db.getPNRDetail(second) == null, 3000);
        assertEquals(1, db.getAllPNRDetail().size());
    }

    private static String pnrAt(RecyclerView list, int position) {
        // Reads the number shown in the row laid out at that adapter position.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.txtPNRNumber)).getText().toString();
    }

    /**
     * Feeds single AJAX replies to fresh enquiry pages and checks which keep the page open and
     * what the others return.
     */
    @Test
    public void enquiryPageRepliesEndTheLookupOrLetTheUserRetry() throws Exception {
        // a wrong captcha keeps the page open for another try; other AJAX calls of the page are ignored
        assertFalse(reply("200", "{\"errorMessage\":\"Captcha not matched-please retry\"}", CAPTCHA_URL).isFinishing());
        assertFalse(reply("200", "{\"errorMessage\":null}", "https://enquiry.indianrail.gov.in/enquiry/GetStations").isFinishing());

        // An "Invalid Request" reply becomes an error event carrying the generic retry message.
        PnrStatusEvent invalid = result(reply("200", "{\"errorMessage\":\"Invalid Request-code 9\"}", CAPTCHA_URL));
        assertTrue(invalid.isErrorOccurred());
        assertEquals("Some error occurred, please try after 15 min", invalid.getErrorData().getMessage());

        // A flushed PNR is not an error event, but an unsuccessful response with ErrorType 1.
        PnrStatusEvent flushed = result(reply("200", PnrJobsTest.fetch(SITE_API + "2145670000"), CAPTCHA_URL));
        assertFalse(flushed.isErrorOccurred());
        assertFalse(flushed.getStatusResponse().IsSuccess);
        assertEquals(1, flushed.getStatusResponse().ErrorType);
        assertEquals("The PNR number is flushed or not yet generated.", flushed.getStatusResponse().ErrorMessage);

        // The conversion is checked directly, without a page: a "Service unavailable" reply maps
        // to the not-available message.
        PNRStatusResponse down = Json.deSerialize("{\"errorMessage\":\"Service unavailable at this time-later\"}", PnrStatusApiResponse.class).convert();
        assertEquals("This facility is not available at the moment.", down.ErrorMessage);
        // a reply that cannot be read and a failed request end with the generic error
        assertTrue(result(reply("200", "<html>busy</html>", CAPTCHA_URL)).isErrorOccurred());
        assertTrue(result(reply("500", "", CAPTCHA_URL)).isErrorOccurred());

        PnrStatusEvent ok = result(reply("200", PnrJobsTest.fetch(SITE_API + "2145678901"), CAPTCHA_URL));
        PNRStatusData d = ok.getStatusResponse().Data;
        assertEquals("2145678901", d.PNRNumber);
        assertFalse(d.IsChartPrepared);
        // Booking and current status are separate fields, e.g. "CNF/B2/23/GN" as booked against
        // "CNF/B2/24" now.
        assertEquals("CNF/B2/24", d.Passengers.get(1).CurrentStatus);
        assertEquals("CNF/B2/23/GN", d.Passengers.get(0).BookingStatus);
    }

    /**
     * Runs the periodic check and PnrStatusHandler under each settings path, expecting the same
     * change detection. Then, with ParseOnServer, expects one backend request covering all
     * scheduled PNRs.
     */
    @Test
    public void everySettingsPathFetchesScheduledPnrsAndOnlyChangedOnesAreListed() throws Exception {
        HomeFragmentActivity home = launchHome();
        DataBaseHelper db = BaseApplication.getInstance().getDataBaseHelper();
        TrainReporterApplicationSettings settings = BaseApplication.getInstance().getApplicationSettings();
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        BaseFragment screen = PnrJobsTest.fragment(home, BaseFragment.class);
        // 2145678902 is saved with an unprepared chart but left unscheduled for now; only
        // 2145678901 is scheduled for the loop.
        PNRStatusData prepared = apiData("2145678902");
        prepared.IsChartPrepared = false;
        db.insertPNRDetail(prepared);
        PNRStatusData fresh = apiData("2145678901");
        db.insertPNRDetail(fresh);
        db.schedulePNR("2145678901", 1);

        // {UsePNRStatusApi, WithCookies, the request that shows the path, the first passenger's status as that path writes it,
        //  whether the app's request queue sent it}
        Object[][] paths = {{true, false, "GET enquiry.indianrail.gov.in/enquiry/api/pnr/2145678901", "CNF/B2/23", true},
                {true, true, "GET enquiry.indianrail.gov.in/enquiry/api/pnr/2145678901", "CNF/B2/23", false},
                {false, false, "POST enquiry.indianrail.gov.in/enquiry/pnr/status", "B2,23", true}};
        List<String> queued = new ArrayList<>();
        // Requests finished by the app's request queue are recorded, so path[4] can tell whether a
        // path's fetch went through that queue.
        BaseApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> queued.add(request.getUrl()));
        for (Object[] path : paths) {
            queued.clear();
            settings.UsePNRStatusApi = (Boolean) path[0];
            settings.UsePNRStatusApiWithCookies = (Boolean) path[1];
            PNRStatusData stale = db.getPNRDetail("2145678901");
            // Each round first makes the stored status stale, so the check always has a change to
            // report.
            stale.Passengers.get(0).CurrentStatus = "WL/40";
            db.updatePNRDetail(stale);
            int before = StandInServer.requests.size();
            receive();
            waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 8000);
            assertEquals(Arrays.asList("2145678901"), updatedPnrs(shadowOf(nm).getAllNotifications().get(0)));
            // Each path writes the status in its own form, e.g. "CNF/B2/23" from the API but
            // "B2,23" from the POST page.
            assertEquals(path[3], db.getPNRDetail("2145678901").Passengers.get(0).CurrentStatus);
            assertTrue(Arrays.toString(path), StandInServer.requests.subList(before, StandInServer.requests.size()).contains(path[2]));
            assertEquals(Arrays.toString(path), path[4], queued.toString().contains("enquiry.indianrail.gov.in/enquiry/"));
            // Cancelling lets the next round's wait for exactly one notification see only its own.
            nm.cancelAll();

            // the refresh in PNRStatus2 takes the same path
            final PNRStatusResponse[] refreshed = new PNRStatusResponse[1];
            // The handler must return the same data by the same path; an error callback fails the
            // test.
            new PnrStatusHandler(screen).processPnr("2145678901", new IPnrStatusHandler() {
                @Override
                public void onSuccess(BaseObject response) {
                    refreshed[0] = (PNRStatusResponse) response;
                }

                @Override
                public void onError(ErrorData errorData) {
                    throw new AssertionError(errorData.getMessage());
                }
            });
            waitFor(() -> refreshed[0] != null, 8000);
            assertEquals("2145678901", refreshed[0].Data.PNRNumber);
            assertEquals(path[3], refreshed[0].Data.Passengers.get(0).CurrentStatus);
        }

        // parse on server: one request for all; the chart got prepared for the first PNR, the last one is as stored
        settings.ParseOnServer = true;
        // The loop rewrote 2145678901's row, so it is replaced with the unmodified copy. Both PNRs
        // are then scheduled.
        db.deletePNRDetail("2145678901");
        db.insertPNRDetail(fresh);
        db.schedulePNR("2145678901", 1);
        db.schedulePNR("2145678902", 1);
        int before = StandInServer.requests.size();
        receive();
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 8000);
        // Only 2145678902 is listed, because its chart became prepared; 2145678901 comes back as
        // stored.
        assertEquals(Arrays.asList("2145678902"), updatedPnrs(shadowOf(nm).getAllNotifications().get(0)));
        assertTrue(db.getPNRDetail("2145678902").IsChartPrepared);
        assertTrue(StandInServer.requests.subList(before, StandInServer.requests.size()).contains("POST www.backend.example/trainreporter/AutoNotifyPNRStatus"));
        // a prepared chart ends the checks of that PNR
        assertEquals(Arrays.asList("2145678901"), db.getScheduledPNRs());
    }

    // ---------------------------------------------------------------- helpers

    private static void receive() {
        // Calls the receiver directly with the type that the scheduled alarm's broadcast carries,
        // skipping the alarm itself.
        new TrainV2ReporterReceiver().onReceive(BaseApplication.getInstance(),
                new Intent("com.renlatro.trainreporter.actions").putExtra("type", 1));
    }

    private static List<String> updatedPnrs(Notification n) {
        // The notification's tap intent lists the changed PNRs under "updatedPNRs".
        return shadowOf(n.contentIntent).getSavedIntent().getStringArrayListExtra("updatedPNRs");
    }

    private static String apiUrl(String pnr) {
        return BaseApplication.getInstance().getTrainReporterServerUrls().getPnrStatusApiUrl().replace("{pnr}", pnr);
    }

    private static PNRStatusData apiData(String pnr) throws Exception {
        // Callers reuse one reply for other numbers, so the PNR is overwritten after conversion.
        PNRStatusData d = Json.deSerialize(PnrJobsTest.fetch(apiUrl(pnr)), PnrStatusApiResponse.class).convert().Data;
        d.PNRNumber = pnr;
        return d;
    }

    /** The enquiry page for a PNR whose AJAX call completed with this reply. */
    private static PnrStatusActivity reply(String status, String body, String url) throws Exception {
        // The page always gets PNR 2145678901 and an empty "url" extra; only the reply differs
        // between calls.
        Intent i = new Intent(BaseApplication.getInstance(), PnrStatusActivity.class).putExtra("pnr", "2145678901").putExtra("url", "");
        PnrStatusActivity page = Robolectric.buildActivity(PnrStatusActivity.class, i).setup().get();
        Object js = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Interface");
        js.getClass().getMethod("ajaxDone", String.class, String.class, String.class).invoke(js, status, body, url);
        return page;
    }

    private static PnrStatusEvent result(PnrStatusActivity page) throws Exception {
        assertTrue(page.isFinishing());
        // Even error replies finish with RESULT_OK; success or failure is carried inside the
        // event.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        PnrStatusEvent event = Json.deSerialize(shadowOf(page).getResultIntent().getStringExtra("result"), PnrStatusEvent.class);
        assertNotNull(event);
        return event;
    }
}
