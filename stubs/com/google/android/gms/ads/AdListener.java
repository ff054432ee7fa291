package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad listener (the ads SDK is not available here). With the stand-in only
 * onAdFailedToLoad is ever called.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
