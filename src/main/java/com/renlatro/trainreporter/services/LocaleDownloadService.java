/*
 * Handles a language pack, driven by three intent extras. With the save flag it calls
 * updateAllLocaleSettings and then marks the requested locale selected. With the download flag it
 * fetches a zip named by the locale and the app version, unpacks it, stores strings.json in the
 * key-value store and records the pack's version. Results are reported through LocaleChangeEvent,
 * and a failed save falls back to selecting "en". dataBaseHelper and downloadFailed are reset for
 * each intent and shared by onHandleIntent, downloadData and rollBack.
 */
package com.renlatro.trainreporter.services;

import android.content.Intent;
import android.text.TextUtils;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.Utils.DecompressHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.database.KeyValueDbHelper;
import com.renlatro.trainreporter.entities.LocaleData;
import com.renlatro.trainreporter.entities.LocaleSetting;
import com.renlatro.trainreporter.events.LocaleChangeEvent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class LocaleDownloadService extends BaseService {
    /**
     * These are the intent extra keys: IS_SAVE and IS_DOWNLOAD are booleans that default to false,
     * and LOCALE is the locale code string.
     */
    public static final String IS_SAVE = "save";
    public static final String LOCALE = "locale";
    public static final String IS_DOWNLOAD = "download";
    /**
     * It is assigned before the try block so that rollBack, called from the catch, always has a
     * helper to work with.
     */
    DataBaseHelper dataBaseHelper;
    /**
     * This per-intent failure flag is set by downloadData and read right after it returns.
     * IntentService handles intents one at a time, so runs do not share a value.
     */
    boolean downloadFailed;

    public LocaleDownloadService() {
        super("LocaleDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // It is read outside the try block so that the catch can pass it to rollBack.
        boolean isSave = intent.getBooleanExtra(IS_SAVE, false);
        downloadFailed = false;
        dataBaseHelper = BaseApplication.getInstance().getDataBaseHelper();
        try {

            String locale = intent.getStringExtra(LOCALE);
            boolean isDownload = intent.getBooleanExtra(IS_DOWNLOAD, false);

            if (isSave) {
                dataBaseHelper.updateAllLocaleSettings();
                LocaleSetting localeSetting = dataBaseHelper.getLocaleSetting(locale);
                localeSetting.IsSelected = true;
                dataBaseHelper.updateLocaleSetting(localeSetting);
            }

            // A save without a download posts LocaleChangeEvent(false, false). With neither flag
            // set, the service updates nothing and posts nothing.
            if (!isDownload) {
                if (isSave) {
                    EventBus.getDefault().post(new LocaleChangeEvent(false, false));
                }
                return;
            }

            // The setting record is loaded again and passed to downloadData, which writes
            // DownloadedVersion and IsDownloaded onto it. If the lookup yields null, the field
            // writes throw and the catch rolls back.
            LocaleSetting localeSetting = dataBaseHelper.getLocaleSetting(locale);
            File localeData = LocaleSetting.getLocaleDataPath(localeSetting);
            downloadData(locale, localeSetting, localeData);

            // A non-200 reply raises no exception, only the flag, so the rollback for that case
            // happens here. A successful save posts LocaleChangeEvent(true, false), and a plain
            // download posts nothing.
            if (downloadFailed) {
                rollBack(isSave);
            } else {
                if (isSave) {
                    EventBus.getDefault().post(new LocaleChangeEvent(true, false));
                }
            }
        } catch (Exception e) {
            // Any exception counts as a failed download, including I/O and parse errors from
            // downloadData. rollBack posts an event only when the save flag was set.
            downloadFailed = true;
            rollBack(isSave);
            logException(e);
        }
    }

    private void downloadData(String locale, LocaleSetting localeSetting, File localeData) throws Exception {
        // The file name joins the locale and the app version: locale "hi" with version "2.4"
        // requests "hi-2.4.zip".
        String zipFileName = locale + "-" + BaseApplication.getInstance().getVersionName() + ".zip";
        URL url = new URL("https://www.railinfo.example/locales/" + zipFileName);
        long start = System.currentTimeMillis();
        log("Starting locale download");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // Both timeouts take the current timeout value of the app's default retry policy.
        c.setConnectTimeout(BaseApplication.getInstance().getDefaultRetryPolicy().getCurrentTimeout());
        c.setReadTimeout(BaseApplication.getInstance().getDefaultRetryPolicy().getCurrentTimeout());
        // Only status 200 counts as success. Any other code sets downloadFailed without throwing,
        // and the connection is still disconnected at the end.
        if (c.getResponseCode() == 200) {
            InputStream inputStream = c.getInputStream();

            if (localeData.exists()) {
                localeData.delete();
            }
            // mkdirs makes sure the locale folder and any parent folders exist before the zip is
            // written inside it.
            localeData.mkdirs();

            // Locally the zip is saved as <locale>.zip, not under the versioned name used on the
            // server.
            File zipFile = new File(localeData.getAbsolutePath() + File.separator + locale + ".zip");

            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(zipFile));
            // The response is copied in 1024-byte chunks until read returns -1 at the end of the
            // stream.
            byte[] buffer = new byte[1024];
            int bufferLength;
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, bufferLength);
            }
            // The output is flushed and closed before unzipping, so the file on disk is complete
            // when DecompressHelper reads it.
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            inputStream.close();
            log("Locale download complete");
            log(System.currentTimeMillis() - start + " ms in downloading");
            start = System.currentTimeMillis();
            // The pack is extracted into the locale folder itself, so strings.json must sit at the
            // top level of the zip.
            DecompressHelper decompressHelper = new DecompressHelper(zipFile.getAbsolutePath(), localeData.getAbsolutePath() + File.separator);
            decompressHelper.unzip();
            log(System.currentTimeMillis() - start + " ms in decompressing");
            start = System.currentTimeMillis();
            String json = Helpers.readFileData(localeData.getAbsolutePath() + File.separator + "strings.json");
            // TextUtils.isEmpty also covers null, so a missing or empty strings.json becomes an
            // exception and leads to the rollback path.
            if (TextUtils.isEmpty(json)) {
                throw new Exception("Text is empty while reading locales for " + locale);
            } else {
                log(System.currentTimeMillis() - start + " ms in reading text");
                LocaleData localeObject = Json.deSerialize(json, LocaleData.class);
                // DownloadedVersion takes the version stored inside the pack, which is separate
                // from the app version used in the file name.
                localeSetting.DownloadedVersion = localeObject.version;
                // The strings are persisted before IsDownloaded is set and saved, so a failure in
                // persistLocale leaves the setting marked as not downloaded.
                KeyValueDbHelper.getInstance().persistLocale(locale, localeObject);
                localeSetting.IsDownloaded = true;
                dataBaseHelper.updateLocaleSetting(localeSetting);
                log(localeSetting);
                log(dataBaseHelper.getAllLocaleSettings());
                downloadFailed = false;
                // The zip is deleted only on success, and the extracted files stay in the locale
                // folder.
                zipFile.delete();
            }
        } else {
            downloadFailed = true;
        }
        c.disconnect();
    }

    /**
     * This acts only for save requests: it calls updateAllLocaleSettings, marks "en" selected and
     * posts LocaleChangeEvent(true, true). A failed download without save posts no event.
     */
    private void rollBack(boolean isSave) {
        if (isSave) {
            dataBaseHelper.updateAllLocaleSettings();
            LocaleSetting localeSetting = dataBaseHelper.getLocaleSetting("en");
            localeSetting.IsSelected = true;
            dataBaseHelper.updateLocaleSetting(localeSetting);
            EventBus.getDefault().post(new LocaleChangeEvent(true, true));
        }
    }
}
