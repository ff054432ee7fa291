/*
 * getPackageNameToUse picks the browser for both uses. openCustomTab looks it up on each call and
 * needs no binding, while an instance binds to that browser's service and keeps the connection
 * state in its fields. bindCustomTabsService starts the connection, onServiceConnected stores the
 * client and warms it up, getSession creates the session lazily, and mayLaunchUrl pre-warms a URL
 * through it. Until onServiceConnected has run, mayLaunchUrl returns false.
 * unbindCustomTabsService and onServiceDisconnected clear the client and session again.
 */
package com.renlatro.trainreporter.customtab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

import java.util.List;

/**
 * Binds to a browser's custom-tabs service, pre-warms URLs and opens them in a custom tab. When
 * no installed browser supports custom tabs, the fallback opens the URL.
 */
public class CustomTabActivityHelper implements ServiceConnectionCallback {
    private CustomTabsSession mCustomTabsSession;
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mConnection;
    private ConnectionCallback mConnectionCallback;

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabFallback fallback) {
        String packageName = getPackageNameToUse(activity);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * The first browser that handles http links and offers the custom-tabs service, or null.
     */
    private static String getPackageNameToUse(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        // The URL is only a sample http link, and resolving it lists the installed apps that open
        // web pages.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<ResolveInfo> browsers = pm.queryIntentActivities(viewIntent, 0);
        if (browsers == null) {
            return null;
        }
        for (ResolveInfo info : browsers) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // A non-null service match means the package offers custom tabs. The first such
            // package in query order wins.
            if (pm.resolveService(serviceIntent, 0) != null) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }

    public void unbindCustomTabsService(Activity activity) {
        // Nothing was bound, or the bind failed, so there is nothing to unbind.
        if (mConnection == null) return;
        activity.unbindService(mConnection);
        mClient = null;
        mCustomTabsSession = null;
        mConnection = null;
    }

    private CustomTabsSession getSession() {
        // Without a client no session can exist, so a stale one is dropped. Otherwise one session
        // is made and then reused.
        if (mClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mClient.newSession(null);
        }
        return mCustomTabsSession;
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.mConnectionCallback = connectionCallback;
    }

    public void bindCustomTabsService(Activity activity) {
        // A connected client means the service is already bound.
        if (mClient != null) return;
        String packageName = getPackageNameToUse(activity);
        if (packageName == null) return;
        mConnection = new ServiceConnection(this);
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, mConnection)) {
            // A failed bind leaves no connection, so a later unbindCustomTabsService returns early
            // instead of unbinding.
            mConnection = null;
        }
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        if (mClient == null) return false;
        CustomTabsSession session = getSession();
        return session != null && session.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        mClient = client;
        mClient.warmup(0L);
        if (mConnectionCallback != null) mConnectionCallback.onCustomTabsConnected();
    }

    @Override
    public void onServiceDisconnected() {
        // After a disconnect, mayLaunchUrl returns false until the service connects again.
        mClient = null;
        mCustomTabsSession = null;
        if (mConnectionCallback != null) mConnectionCallback.onCustomTabsDisconnected();
    }

    public interface ConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }
}
