/*
 * Downloads a fixed meal card zip, unpacks it into the meal card folder, and reads meal_card.html.
 * It stores the text of its div with id url as a string preference. The result is posted as
 * LocaleChangeEvent: (true, false) after success, and (true, true) after a non-200 reply or any
 * exception. Each intent runs the whole sequence, and downloadFailed is assigned on every path
 * before it is read.
 */
package com.renlatro.trainreporter.services;

import android.content.Intent;
import android.text.TextUtils;

import com.renlatro.trainreporter.Utils.DecompressHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.events.LocaleChangeEvent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;

import org.greenrobot.eventbus.EventBus;

public class MealCardDownloadService extends BaseService {
    boolean downloadFailed;

    public MealCardDownloadService() {
        super("MealCardDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            File mealCardPath = Helpers.getMealCardPath();
            long start = System.currentTimeMillis();
            log("Starting meal card download");
            HttpURLConnection c = (HttpURLConnection) new URL("https://www.railinfo.example/downloads/meal_card.zip").openConnection();
            c.setConnectTimeout(BaseApplication.getInstance().getDefaultRetryPolicy().getCurrentTimeout());
            c.setReadTimeout(BaseApplication.getInstance().getDefaultRetryPolicy().getCurrentTimeout());
            // Only status 200 proceeds; any other code marks the run failed without throwing.
            if (c.getResponseCode() == 200) {
                InputStream inputStream = c.getInputStream();

                if (mealCardPath.exists()) {
                    mealCardPath.delete();
                }

                // mkdirs makes sure the meal card folder exists before the zip is created in it.
                mealCardPath.mkdirs();

                File zipFile = new File(mealCardPath.getAbsolutePath() + File.separator + "meal_card.zip");

                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(zipFile));
                // The response is copied in 1024-byte chunks until read returns -1, and the output
                // is closed before unzipping so the file is complete.
                byte[] buffer = new byte[1024];
                int bufferLength;
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    bufferedOutputStream.write(buffer, 0, bufferLength);
                }
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
                inputStream.close();
                log("Meal card download complete");
                // start is never reset, so each logged time is cumulative from the start of the
                // download, not per phase.
                log((System.currentTimeMillis() - start) + " ms in downloading");
                DecompressHelper decompressHelper = new DecompressHelper(zipFile.getAbsolutePath(), mealCardPath.getAbsolutePath() + File.separator);
                decompressHelper.unzip();
                log((System.currentTimeMillis() - start) + " ms in decompressing");
                // The extracted meal_card.html is expected at the top level of the zip.
                String html = Helpers.readFileData(Helpers.getMealCardPath().getAbsolutePath() + "/meal_card.html");
                if (!TextUtils.isEmpty(html)) {
                    log((System.currentTimeMillis() - start) + " ms in reading text");
                    // The first element that matches div#url supplies the value. If none matches,
                    // get(0) throws and the catch posts the failure event. The trimmed text is
                    // saved under Meal_Card_Rate_Web_Url in TrainReporterPrefFile.
                    Helpers.saveStringAsPreference("TrainReporterPrefFile", "Meal_Card_Rate_Web_Url", Helpers.trimmedInnerText(Jsoup.parse(html).select("div#url").get(0)));
                } else {
                    throw new Exception("HTML is empty");
                }
                downloadFailed = false;
                zipFile.delete();
            } else {
                // A non-200 reply still reaches disconnect and then the failure event below.
                downloadFailed = true;
            }
            c.disconnect();

            if (downloadFailed) {
                EventBus.getDefault().post(new LocaleChangeEvent(true, true));
            } else {
                EventBus.getDefault().post(new LocaleChangeEvent(true, false));
            }
        } catch (Exception e) {
            // Every exception, including the empty-HTML one thrown above, posts the same failure
            // event as a non-200 reply.
            EventBus.getDefault().post(new LocaleChangeEvent(true, true));
            logException(e);
        }
    }
}
