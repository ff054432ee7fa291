/*
 * Runs the PNR screens end to end under Robolectric: each test launches the home activity, opens
 * the PNR screen and types a PNR. It then checks what the screen shows, what the database holds
 * and what the app sent: server requests, notifications, alarms, mails or SMS. answerPnrPage plays
 * the enquiry page. It finds the PnrStatusActivity the home screen started for a result, feeds the
 * page's JavaScript bridge the API reply fetched by URL, and hands the page's result back to the
 * home activity. The helpers match visible text by substring, pick the newest fragment of a type,
 * and read streams as UTF-8. Inbox serves a fixed SMS inbox under the "sms" authority.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.telephony.SmsManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlatro.stub.StandInServer;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.activities.PnrStatusActivity;
import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.activities.ImportDataActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.entities.EmailContent;
import com.renlatro.trainreporter.entities.PNRStatusData;
import com.renlatro.trainreporter.entities.Preferences;
import com.renlatro.trainreporter.entities.ir.api.PnrStatusApiResponse;
import com.renlatro.trainreporter.services.SmsParsingService;
import com.renlatro.trainreporter.services.TrainReporterAlarmService;
import com.renlatro.trainreporter.fragments.OptionsFragment;
import com.renlatro.trainreporter.fragments.TrainSeatMapFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

/** The PNR jobs as a user runs them: status lookup (J3), auto-notify (J4), SMS (J5), import of a shared file (J20). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PnrJobsTest extends AppTestSupport {


    /**
     * Looks up a PNR whose reply gives the flushed message, then a valid one, and goes on to the
     * valid PNR's refresh, e-mail share, seat map and swipe-to-delete.
     */
    @Test
    public void pnrStatusLookupListRefreshShareSeatMapAndDelete() throws Exception {
        HomeFragmentActivity home = launchHome();
        openFromHome(home, "PNR status");
        waitFor(() -> home.findViewById(R.id.etSearch) != null, 5000);
        TextView search = home.findViewById(R.id.etSearch);
        // The first PNR's API reply makes the screen show the flushed or not-yet-generated message
        // before the same field is reused for a valid PNR.
        search.setText("2145670000");
        answerPnrPage(home, "2145670000");
        waitFor(() -> shown(home, "The PNR number is flushed or not yet generated."), 5000);

        search.setText("2145678902");
        answerPnrPage(home, "2145678902");
        waitFor(() -> shown(home, "Chart prepared"), 5000);
        waitFor(() -> shown(home, "Passenger 1"), 5000);
        assertTrue(texts(home).toString(), shown(home, "BHOPAL SHATABDI") && shown(home, "Passenger 1") && shown(home, "CNF/C3/41"));
        // A successful lookup saves the PNR, so the database row exists without any explicit save
        // step.
        assertNotNull(BaseApplication.getInstance().getDataBaseHelper().getPNRDetail("2145678902"));

        // refresh: PnrStatusHandler fetches the status by the settings' path (the PNR API)
        int before = StandInServer.requests.size();
        View menu = home.findViewById(R.id.pnrFloatingMenu);
        menu.findViewById(R.id.refresh).performClick();
        waitFor(() -> shown(home, "PNR status updated."), 8000);
        assertTrue(StandInServer.requests.subList(before, StandInServer.requests.size()).toString().contains("api/pnr/2145678902"));

        // share as e-mail: an HTML page and the encrypted .trep file of the PNR
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu.findViewById(R.id.share).performClick();
        idle(300);
        fragment(home, OptionsFragment.class).getDialog().findViewById(R.id.llShareAsEmail).performClick();
        idle(300);
        // Earlier steps may have started other activities, so started intents are drained until
        // the chooser; if none is a chooser, chooser ends null and the test fails on the next
        // line.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(home).getNextStartedActivity();
        }
        // The chooser carries the actual send intent in EXTRA_INTENT, and that intent holds the
        // attachment URIs.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Order matters here: index 0 is the HTML page and index 1 the .trep file.
        assertEquals(2, files.size());
        assertTrue(files.get(1).toString().endsWith("pnr.trep"));
        String trep = fetchFile(home, files.get(1));
        // The .trep content is ciphertext; only after decryption with the activity's CryptLib does
        // the PNR number appear.
        assertTrue(home.getCryptLib().decrypt(trep).contains("2145678902"));
        assertTrue(fetchFile(home, files.get(0)).contains("BHOPAL SHATABDI"));

        // seat map of the PNR's class
        menu.findViewById(R.id.seatMap).performClick();
        waitFor(() -> fragment(home, TrainSeatMapFragment.class) != null, 3000);
        // The seat map receives the booking's class under "classToPass", here "CC" for this PNR.
        assertEquals("CC", fragment(home, TrainSeatMapFragment.class).getArguments().getString("classToPass"));

        // the saved list: swipe deletes, undo restores, otherwise the row is gone for good
        home.onBackPressed();
        idle(300);
        home.onBackPressed();
        waitFor(() -> home.findViewById(R.id.etSearch) != null && shown(home, "2145678902"), 5000);
        swipe(byText(home.getWindow().getDecorView(), "2145678902"));
        waitFor(() -> shown(home, "Item deleted"), 3000);
        // The swiped row disappears from the list at once, even though the deletion can still be
        // undone.
        assertFalse(shown(home, "2145678902"));
        byText(home.getWindow().getDecorView(), "Undo").performClick();
        // The main looper is advanced by a second so that the posted undo work runs before the
        // list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle(300);
        waitFor(() -> shown(home, "2145678902"), 3000);
        swipe(byText(home.getWindow().getDecorView(), "2145678902"));
        // Advancing the looper four seconds lets the undo window pass; only then does the pending
        // delete reach the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> BaseApplication.getInstance().getDataBaseHelper().getPNRDetail("2145678902") == null, 3000);
    }

    /**
     * Saves a PNR and schedules it from the alarm button, then makes the stored status stale. It
     * fires the periodic check once offline and once after the network returns, and expects one
     * notification, a new status, a mail and a tap that lists the changed PNR.
     */
    @Test
    public void pnrAutoNotifyChecksScheduledPnrsAndNotifies() throws Exception {
        HomeFragmentActivity home = launchHome();
        openFromHome(home, "PNR status");
        waitFor(() -> home.findViewById(R.id.etSearch) != null, 5000);
        ((TextView) home.findViewById(R.id.etSearch)).setText("2145678903");
        answerPnrPage(home, "2145678903");
        waitFor(() -> shown(home, "HOWRAH RAJDHANI") && shown(home, "Passenger 2"), 5000);

        // the alarm button first asks for the preferences to be opened once
        View alarm = home.findViewById(R.id.pnrFloatingMenu).findViewById(R.id.pnrSchedule);
        alarm.performClick();
        idle(300);
        // The first click only shows the preferences prompt, so the PNR is not scheduled yet.
        assertFalse(BaseApplication.getInstance().getDataBaseHelper().isPNRScheduled("2145678903"));
        // Tapping the prompt opens the preferences, which sets PREFERENCES_LOADED_ONCE in
        // TrainReporterPrefFile; after that the same button schedules the PNR.
        byText(home.getWindow().getDecorView(), "Set your e-mail address in preferences to get PNR alerts by e-mail.").performClick();
        waitFor(() -> Helpers.getBooleanAsPreference("TrainReporterPrefFile", "PREFERENCES_LOADED_ONCE", false), 3000);
        home.onBackPressed();
        waitFor(() -> shown(home, "HOWRAH RAJDHANI"), 3000);
        home.findViewById(R.id.pnrFloatingMenu).findViewById(R.id.pnrSchedule).performClick();
        waitFor(() -> BaseApplication.getInstance().getDataBaseHelper().isPNRScheduled("2145678903"), 3000);

        // as saved in the preferences: e-mail on; the status as seen at the last check
        DataBaseHelper db = BaseApplication.getInstance().getDataBaseHelper();
        Preferences prefs = db.getPreferences();
        prefs.setSendEmail(true);
        prefs.setEmailId("rider@mail.example");
        db.updatePreferences(prefs);
        PNRStatusData stored = db.getPNRDetail("2145678903");
        // A stored status of "WL/40" differs from what the next check fetches, and that difference
        // is what the check reports as a change.
        stored.Passengers.get(0).CurrentStatus = "WL/40";
        db.updatePNRDetail(stored);

        // the alarm service sets the periodic check, whose broadcast (type 1) runs the receiver
        Robolectric.buildService(TrainReporterAlarmService.class, new Intent().putExtra("alarm_type", 5)).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null, 5000);
        ShadowAlarmManager.ScheduledAlarm check = shadowOf(alarms).peekNextScheduledAlarm();
        // The periodic check repeats every six hours.
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, check.getIntervalMs());
        Intent broadcast = shadowOf(check.operation).getSavedIntent();
        assertEquals(1, broadcast.getIntExtra("type", 0));
        // Counting mails now lets the later wait see only the mail sent by this check.
        int mails = StandInServer.mails.size();
        // offline, the check waits; the network's return runs it
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the check has run with none.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        check.operation.send();
        // With no network the check only records IsScheduledOnNetworkAvailable in
        // TrainReporterApplicationFile; the test waits for that flag before restoring the network.
        waitFor(() -> Helpers.getBooleanAsPreference("TrainReporterApplicationFile", "IsScheduledOnNetworkAvailable", false), 5000);
        shadowOf(cm).setActiveNetworkInfo(network);
        // The connectivity broadcast is what runs the deferred check once a network is active
        // again.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 8000);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("PNR status changed.", shadowOf(n).getContentText().toString());
        // The message shows the status actually stored if it was not updated.
        assertTrue(db.getPNRDetail("2145678903").Passengers.get(0).CurrentStatus, !"WL/40".equals(db.getPNRDetail("2145678903").Passengers.get(0).CurrentStatus));
        waitFor(() -> StandInServer.mails.size() > mails, 5000);
        // Each mail entry starts with the recipient set above, a bar, and a subject naming the
        // PNR.
        assertTrue(StandInServer.mails.get(mails), StandInServer.mails.get(mails).startsWith("rider@mail.example|PNR 2145678903"));

        // its tap opens the home screen with the changed PNRs
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeFragmentActivity.class.getName(), tapped.getComponent().getClassName());
        // Passing the tapped intent through onNewIntent is what makes the activity read the
        // changed-PNR list that getUpdatedPNR returns.
        home.onNewIntent(tapped);
        assertEquals(Arrays.asList("2145678903"), home.getUpdatedPNR());
    }

    /**
     * Sends an enquiry SMS for a typed PNR, then reads the Inbox rows through SmsParsingService
     * and expects two PNRs saved from them.
     */
    @Test
    public void pnrSmsEnquiryAndInboxRead() throws Exception {
        shadowOf(BaseApplication.getInstance()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        // Registering Inbox under the "sms" authority routes the app's SMS queries to its fixed
        // rows.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        HomeFragmentActivity home = launchHome();
        openFromHome(home, "PNR status");
        waitFor(() -> home.findViewById(R.id.etSearch) != null, 5000);
        ((TextView) home.findViewById(R.id.etSearch)).setText("2145678901");
        home.findViewById(R.id.imbMessage).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("54959", sms.getDestinationAddress());
        // The message text is "PNR " followed by the typed number.
        assertEquals("PNR 2145678901", sms.getText());

        // Robolectric records started services without running them, so the service intent is
        // drained from the start queue, then the service is built and started with it.
        home.findViewById(R.id.pnrSMSRead).performClick();
        Intent started = shadowOf(BaseApplication.getInstance()).getNextStartedService();
        while (!SmsParsingService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(BaseApplication.getInstance()).getNextStartedService();
        }
        Robolectric.buildService(SmsParsingService.class, started).create().startCommand(0, 1);
        // Of the three inbox rows, two carry PNRs and one does not.
        waitFor(() -> shown(home, "2 PNR numbers found."), 5000);
        waitFor(() -> shown(home, "4211234567") && shown(home, "MMCT"), 3000);
        PNRStatusData synced = BaseApplication.getInstance().getDataBaseHelper().getPNRDetail("4211234567");
        assertTrue(synced.IsSmsSynced);
        // The train number is kept as the SMS wrote it, including the "#".
        assertEquals("#12951", synced.TrainNumber);
    }

    /**
     * Builds a .trep file the way a share does: EmailContent type 0 holding the serialized PNR
     * data, serialized again, encrypted with the activity's CryptLib and written by
     * Helpers.getFilePath. The file is then opened by a missing path, by a path containing a
     * space, and through the app's FileProvider.
     */
    @Test
    public void importOfASharedPnrFileShowsThePnr() throws Exception {
        HomeFragmentActivity home = launchHome();
        String api = BaseApplication.getInstance().getTrainReporterServerUrls().getPnrStatusApiUrl().replace("{pnr}", "2145678901");
        EmailContent content = new EmailContent();
        content.setEmailContentType(0);
        content.setContent(Json.serialize(Json.deSerialize(fetch(api), PnrStatusApiResponse.class).convert().Data));
        File trep = new File(Helpers.getFilePath(home, home.getCryptLib().encrypt(Json.serialize(content)), "pnr", "trep"));
        home.finish();

        // a file that cannot be read opens the home screen with nothing to import
        Intent missing = importedHome(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(trep.getParentFile(), "gone.trep"))));
        // An unreadable file still leads to the home screen, with an empty File_Content extra.
        assertEquals("", missing.getStringExtra("File_Content"));
        File spaced = new File(trep.getParentFile(), "my pnr.trep"); // opened by its path, with a space in the name
        // The copy gives the same content under a file name with a space.
        Files.copy(trep.toPath(), spaced.toPath());
        assertTrue(importedHome(new Intent(Intent.ACTION_VIEW, Uri.fromFile(spaced))).getStringExtra("File_Content").length() > 0);

        // as a mail app hands it over: the app's own shared file through its FileProvider
        Intent opened = importedHome(new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(home, home.getPackageName() + ".fileprovider", trep)));
        // A new home activity launched with the importer's intent must show the imported PNR and
        // also save it.
        HomeFragmentActivity shown = Robolectric.buildActivity(HomeFragmentActivity.class, opened).setup().get();
        waitFor(() -> shown(shown, "MUMBAI RAJDHANI") && shown(shown, "2145678901"), 8000);
        assertNotNull(BaseApplication.getInstance().getDataBaseHelper().getPNRDetail("2145678901"));
    }

    /** Opens a file with ImportDataActivity; returns the intent it starts the home screen with. */
    static Intent importedHome(Intent view) {
        // Builds the importer with the view intent and waits until it finishes itself. The next
        // intent it started must target HomeFragmentActivity; a null intent fails the test.
        ImportDataActivity importer = Robolectric.buildActivity(ImportDataActivity.class, view).setup().get();
        waitFor(importer::isFinishing, 5000);
        Intent next = shadowOf(importer).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The phone's SMS inbox: two booking messages and another one. */
    public static class Inbox extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query ignores the URI, projection, selection and order and returns the same
            // three rows. Their dates are 3, 2 and 1, so the rows come newest first.
            MatrixCursor c = new MatrixCursor(new String[]{"address", "date", "body"});
            c.addRow(new Object[]{"AD-IRCTCi", 3L, "PNR:4211234567,TRN:#12951,DOJ:19-12-2026,3A,MMCT-NDLS,Dep:17:00,B2 23"});
            c.addRow(new Object[]{"VM-BANKSM", 2L, "Your OTP is 482913"});
            c.addRow(new Object[]{"AD-IRCTCi", 1L, "PNR-4217654321 TRN:12002 DOJ:20-12-2026 CC NDLS-BPL C3 41"});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Plays the enquiry page's part: PnrStatusActivity was started for the PNR, its page asks the site's API. */
    static void answerPnrPage(HomeFragmentActivity home, String pnr) throws Exception {
        // Polls up to 100 times, idling 50 ms between tries, so about 5 seconds at most, for a
        // for-result start of PnrStatusActivity. Other started activities are consumed and
        // dropped.
        Intent request = null;
        for (int i = 0; i < 100 && request == null; i++) {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
            if (r != null && PnrStatusActivity.class.getName().equals(r.intent.getComponent().getClassName())) {
                request = r.intent;
            } else {
                idle(50);
            }
        }
        assertNotNull("PnrStatusActivity not started", request);
        assertEquals(pnr, request.getStringExtra("pnr"));
        PnrStatusActivity page = Robolectric.buildActivity(PnrStatusActivity.class, request).setup().get();
        String api = BaseApplication.getInstance().getTrainReporterServerUrls().getPnrStatusApiUrl().replace("{pnr}", pnr);
        // The page registers its bridge on the WebView as "Interface". ajaxDone is called
        // reflectively with status "200", the API body and the captcha URL of this PNR, the reply
        // the page takes as the lookup's answer.
        Object js = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Interface");
        js.getClass().getMethod("ajaxDone", String.class, String.class, String.class)
                .invoke(js, "200", fetch(api), "https://enquiry.indianrail.gov.in/enquiry/CommonCaptcha?inputPnrNo=" + pnr);
        // A handled reply finishes the page, and its result is set by then.
        assertTrue(page.isFinishing());
        // Robolectric does not deliver activity results on its own, so the page's code and intent
        // are passed to the home activity here.
        shadowOf(home).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    static String fetchFile(Activity a, Uri uri) throws Exception {
        // Only the URI's last path segment is used; the file is read from "shared/" under the
        // activity's external files directory.
        try (InputStream in = new FileInputStream(new File(a.getExternalFilesDir(null), "shared/" + uri.getLastPathSegment()))) {
            return read(in);
        }
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return read(in);
        }
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies in 4 KB chunks until read stops returning bytes, then decodes the whole buffer as
        // UTF-8.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Matching is by substring, so "Passenger 1" is also found in a view showing "Passenger 10".
     */
    static boolean shown(Activity a, String text) {
        for (String t : texts(a)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(HomeFragmentActivity home, Class<T> type) {
        T last = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                last = (T) f;
            }
        }
        return last;
    }
}
