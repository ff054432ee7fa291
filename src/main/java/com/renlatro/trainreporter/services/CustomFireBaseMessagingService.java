/*
 * Handles incoming Firebase data messages. It reads the "payload" entry of the data map into a
 * NotificationDataContainer and branches on contentTypeId. Type 3 is a command that removes one
 * shared-preference key and never notifies. Type 2 is shown only when its content equals the
 * current locale's language, and any other type is shown directly. In both cases a notification is
 * posted only while BaseApplication reports no visible activity and the container has a title.
 */
package com.renlatro.trainreporter.services;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renlatro.common.helpers.Json;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.NotificationUtils;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.entities.NotificationDataContainer;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CustomFireBaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            final NotificationDataContainer container;
            Map data = remoteMessage.getData();
            // A missing or empty data map ends handling before anything is logged or parsed.
            if (data == null || data.size() == 0) {
                return;
            }

            Helpers.logDebug(Json.serialize(data));

            // If payload is not a String the cast throws ClassCastException. That exception, and
            // any thrown while parsing or reading the container, is caught below and sent to the
            // logger.
            container = Json.deSerialize((String) data.get("payload"), NotificationDataContainer.class);
            final boolean isCommand = container.contentTypeId == 3;
            if (isCommand) {
                if (!TextUtils.isEmpty(container.content)) {
                    // The command runs only when content has exactly two comma-separated parts:
                    // "a,b" calls removeSharedPreferenceKey("a", "b"), while "a" or "a,b,c" does
                    // nothing.
                    String[] parts = container.content.split(",");
                    if (parts.length == 2) {
                        Helpers.removeSharedPreferenceKey(parts[0], parts[1]);
                    }
                }
                return;
            }

            final boolean isLocaleNotification = container.contentTypeId == 2;

            Helpers.logDebug(BaseApplication.getInstance().getCurrentLocale());

            // A type 2 message goes ahead only when content is non-empty and equals the current
            // locale's Language, so a message tagged for another language is dropped.
            if (isLocaleNotification
                    && !TextUtils.isEmpty(container.content)
                    && container.content.equals(BaseApplication.getInstance().getCurrentLocale().Language)) {
                // doTask is empty, so this only defers the visibility check and display to
                // onCompleted, as TaskHelper.runLongTask schedules it.
                TaskHelper.runLongTask(new ILongTask() {
                    @Override
                    public void doTask() {

                    }

                    @Override
                    public void onCompleted() {
                        if (!BaseApplication.isActivityVisible()) {
                            showNotificationMessage(container);
                        }
                    }
                });
            }

            // Every other type that is not a command is shown at once, but only when no activity
            // is visible; otherwise the message is dropped.
            if (!isLocaleNotification && !BaseApplication.isActivityVisible()) {
                showNotificationMessage(container);
            }
        } catch (Exception e) {
            BaseApplication.getInstance().getLogger().log(e);
        }
    }

    private void showNotificationMessage(NotificationDataContainer container) {
        Intent resultIntent;
        // Without a title nothing is posted, whatever the content type.
        if (!TextUtils.isEmpty(container.title)) {
            switch (container.contentTypeId) {
                case 1:  // URL
                    resultIntent = new Intent(Intent.ACTION_VIEW);
                    resultIntent.setData(Uri.parse(container.redirectUrl));
                    break;
                case 2:  // News
                    // Type 2 reaches this point only through the locale-matched path above, and it
                    // opens HomeFragmentActivity with the redirect URL passed along.
                    resultIntent = new Intent(BaseApplication.getInstance(), HomeFragmentActivity.class);
                    resultIntent.putExtra("newsUrl", container.redirectUrl);
                    break;
                default:
                    resultIntent = new Intent(BaseApplication.getInstance(), HomeFragmentActivity.class);
                    break;
            }
            NotificationUtils notificationUtils = new NotificationUtils(this);
            // Every notification uses the same id, 100, with the current time as its timestamp;
            // both image URLs are passed on exactly as they arrive.
            notificationUtils.showNotificationMessage(100,
                    container.title,
                    container.alert,
                    System.currentTimeMillis(),
                    resultIntent,
                    container.notificationSmallImageUrl,
                    container.notificationBigImageUrl);
        }
    }
}
