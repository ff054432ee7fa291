package com.renlatro.common.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Paces full-screen ads. Each call is one chance, counted in the given preference file; every
 * count-th chance loads an interstitial and shows it once loaded. At most one is loading at a
 * time.
 */
public class AdMobManager {
    static final String PREF_CHANCES = "interstitial_chances";
    static final String PREF_COUNT = "interstitial_count";
    private static final int DEFAULT_INTERSTITIAL_COUNT = 3;

    private static AdMobManager instance;
    private boolean previousAdsShown;
    private boolean loading;

    public static synchronized AdMobManager getInstance() {
        if (instance == null) instance = new AdMobManager();
        return instance;
    }

    /**
     * True once an interstitial has been shown in this process.
     */
    public boolean isPreviousAdsShown() {
        return previousAdsShown;
    }

    /**
     * Counts a chance with the count last given for this preference file.
     */
    public void showInterstital(Activity activity, String prefFile) {
        showInterstitialAds(activity, null, activity.getSharedPreferences(prefFile, Context.MODE_PRIVATE)
                .getInt(PREF_COUNT, DEFAULT_INTERSTITIAL_COUNT), prefFile);
    }

    /**
     * Counts a chance and, on every count-th one, loads an interstitial. The optional listener
     * hears whether it loaded and when it closed. May be called off the UI thread.
     */
    public void showInterstitialAds(final Activity activity, final AdListener listener, int count, String prefFile) {
        SharedPreferences prefs = activity.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        int chances = prefs.getInt(PREF_CHANCES, 0) + 1;
        boolean due = chances >= count;
        prefs.edit().putInt(PREF_CHANCES, due ? 0 : chances).putInt(PREF_COUNT, count).apply();
        if (!due) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading || activity.isFinishing()) return;
                loading = true;
                final InterstitialAd interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        loading = false;
                        if (!activity.isFinishing() && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            previousAdsShown = true;
                        }
                        if (listener != null) listener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        loading = false;
                        if (listener != null) listener.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdClosed() {
                        if (listener != null) listener.onAdClosed();
                    }
                });
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }
}
