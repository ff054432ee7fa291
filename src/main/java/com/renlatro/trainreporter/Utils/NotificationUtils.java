package com.renlatro.trainreporter.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.common.BaseApplication;

import java.io.InputStream;
import java.net.URL;

/**
 * Posts the app's notifications; a tap fires the given intent.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "TrainReporter";

    private Context context;

    public NotificationUtils(Context context) {
        this.context = context;
    }

    public static void clearNotifications() {
        NotificationManager manager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Shows the message with the optional images from their URLs (small as large icon, big as
     * picture). It loads the images, so it is called off the UI thread.
     */
    public void showNotificationMessage(int notificationId, String title, String message, long timeStamp, Intent resultIntent, String smallImageUrl, String bigImageUrl) {
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        show(notificationId, title, message, timeStamp, pendingIntent, getBitmap(smallImageUrl), getBitmap(bigImageUrl), null);
    }

    void show(int notificationId, String title, String message, long timeStamp, PendingIntent pendingIntent, Bitmap icon, Bitmap picture, NotificationCompat.Action action) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(timeStamp)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        if (action != null) {
            builder.addAction(action);
        }
        manager.notify(notificationId, builder.build());
    }

    private Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            InputStream inputStream = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception ex) {
            Helpers.logDebug(ex);
            return null;
        }
    }
}
