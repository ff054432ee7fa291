/*
 * Drives the preferences screen of the launched app under Robolectric to check three save rules:
 * the e-mail address is validated only while sending is switched on, a language pack not yet on
 * the device is downloaded only after the user agrees in a dialog, and a failed pack download
 * leaves English selected. Each test reaches the screen through openPreferences, which waits until
 * the locale list and the stored preferences have loaded, so later taps act on a filled-in screen.
 * The helpers home, selectLanguage, runServices, shownDialogTexts and StandInServer come from
 * SettingsJobsTest, and texts, idle, waitFor, tapRow and drawer come from the AppTestSupport base
 * class.
 */
package com.renlatro.trainreporter;

import static com.renlatro.trainreporter.SettingsJobsTest.StandInServer;
import static com.renlatro.trainreporter.SettingsJobsTest.home;
import static com.renlatro.trainreporter.SettingsJobsTest.runServices;
import static com.renlatro.trainreporter.SettingsJobsTest.selectLanguage;
import static com.renlatro.trainreporter.SettingsJobsTest.shownDialogTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.entities.LocaleSetting;
import com.renlatro.trainreporter.services.LocaleDownloadService;
import com.renlatro.trainreporter.services.TrainReporterAlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules J15 and J16 rest on: the e-mail check, a language not yet downloaded, a failed download. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest extends AppTestSupport {

    @Test
    public void saveWaitsForThePreferencesAndChecksTheEmailOnlyWhileSendingIsOn() {
        HomeFragmentActivity activity = home();
        // Navigating to screen 4 only queues a fragment transaction, so the pending transactions
        // are run at once to make the screen's views findable before the early tap on Save.
        activity.navigateTo(4);
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.btnSave).performClick(); // taps before the preferences have loaded do nothing
        activity.findViewById(R.id.imgSchedule).performClick();
        // openPreferences opens drawer row 4 and waits for the stored values, so every view read
        // below belongs to a loaded screen.
        openPreferences(activity);
        DataBaseHelper db = BaseApplication.getInstance().getDataBaseHelper();
        CompoundButton email = activity.findViewById(R.id.enableEmail);
        TextView address = activity.findViewById(R.id.etNotifyEmail);

        // Turning sending on makes the address checked: "traveller@" has no domain part and gets
        // the invalid-address message, while an empty field gets the missing-address message
        // instead.
        email.performClick();
        address.setText("traveller@");
        activity.findViewById(R.id.btnSave).performClick();
        idle(300);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.ga_message_error_valid_email)));
        address.setText("");
        activity.findViewById(R.id.btnSave).performClick();
        idle(300);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.ga_message_error_email)));
        // Neither rejected save may start the alarm service or store sending as switched on.
        assertEquals(0, runServices(TrainReporterAlarmService.class));
        assertFalse(db.getPreferences().isSendEmail());

        email.performClick(); // sending off: the typed text is not checked and the stored address stays
        address.setText("not an address");
        activity.findViewById(R.id.btnSave).performClick();
        // With sending off the save goes through, which shows as the alarm service being started
        // within 5 s.
        waitFor(() -> runServices(TrainReporterAlarmService.class) > 0, 5000);
        assertEquals("", db.getPreferences().getEmailId());
    }

    @Test
    public void aLanguageIsDownloadedOnlyWhenNotYetOnTheDeviceAndAfterConsent() {
        HomeFragmentActivity activity = openPreferences();
        DataBaseHelper db = BaseApplication.getInstance().getDataBaseHelper();
        // "hi" starts out not marked downloaded, so saving it must first show the download
        // question.
        selectLanguage(activity, "hi");
        activity.findViewById(R.id.btnSave).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(activity.getString(R.string.ga_locale_download_confirmation)));
        // Declining the question must leave the download service unstarted and "hi" unselected.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(200);
        assertEquals(0, runServices(LocaleDownloadService.class));
        assertFalse(db.getLocaleSetting("hi").IsSelected);

        LocaleSetting hi = db.getLocaleSetting("hi"); // as left by an earlier download of the pack
        hi.IsDownloaded = true;
        db.updateLocaleSetting(hi);
        // The application's locale list is set again after the row is changed, so the reopened
        // screen sees the pack as downloaded.
        BaseApplication.getInstance().setLocaleSettings();
        activity = openPreferences(activity);
        selectLanguage(activity, "hi");
        activity.findViewById(R.id.btnSave).performClick();
        assertSame(ask, ShadowDialog.getLatestDialog()); // no question this time
        assertEquals(1, runServices(LocaleDownloadService.class));
        waitFor(() -> shownDialogTexts().contains(RuntimeEnvironment.getApplication().getString(R.string.ga_locale_apply_notification)), 5000);
        assertTrue(db.getLocaleSetting("hi").IsSelected);
        assertFalse(StandInServer().contains("/locales/hi-"));
    }

    @Test
    public void aFailedDownloadRollsBackToEnglish() {
        HomeFragmentActivity activity = home();
        DataBaseHelper db = BaseApplication.getInstance().getDataBaseHelper();
        // Waiting for more than one locale first keeps the inserted row from being added before
        // the start-up list has loaded.
        waitFor(() -> BaseApplication.getInstance().getLocaleSettings().size() > 1, 5000);
        LocaleSetting tamil = new LocaleSetting(); // listed once, but the server no longer has its pack
        tamil.Language = "ta";
        tamil.Text = "தமிழ்";
        tamil.Version = 1;
        tamil.BoldFont = tamil.NormalFont = "";
        tamil.RetryUrl = "http://www.railinfo.example/locales/ta-1.0.zip";
        db.insertLocaleSetting(tamil);
        BaseApplication.getInstance().setLocaleSettings();
        activity = openPreferences(activity);

        selectLanguage(activity, "ta");
        activity.findViewById(R.id.btnSave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        waitFor(() -> runServices(LocaleDownloadService.class) > 0, 5000);
        String error = activity.getString(R.string.ga_message_error_generic_error);
        // activity is assigned more than once in this method, so a lambda cannot capture it; the
        // single-assignment copy shown is captured instead.
        HomeFragmentActivity shown = activity;
        waitFor(() -> texts(shown.getWindow().getDecorView()).contains(error), 10000);
        // After the failure the request must have reached the server, English must be selected
        // again, Tamil must be neither selected nor downloaded, no apply notice may show, and no
        // activity may be started.
        assertTrue(StandInServer().contains("www.railinfo.example/locales/ta-"));
        assertTrue(db.getLocaleSetting("en").IsSelected);
        assertFalse(db.getLocaleSetting("ta").IsSelected || db.getLocaleSetting("ta").IsDownloaded);
        assertFalse(shownDialogTexts().contains(activity.getString(R.string.ga_locale_apply_notification)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static HomeFragmentActivity openPreferences() {
        return openPreferences(home());
    }

    static HomeFragmentActivity openPreferences(HomeFragmentActivity activity) {
        // Write access to external storage is granted on the shadow application before the screen
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor(() -> BaseApplication.getInstance().getLocaleSettings().size() > 1, 5000);
        tapRow(drawer(activity), 4);
        TextView hours = activity.findViewById(R.id.tvAutoUpdateDuration);
        // The auto-update duration reading "6" is taken as the sign that the stored preferences
        // are on the screen.
        waitFor(() -> hours.getText().toString().contains("6"), 5000);
        return activity;
    }
}
