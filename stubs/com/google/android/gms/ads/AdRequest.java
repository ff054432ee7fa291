package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad request (the ads SDK is not available here). It carries nothing; no
 * ad is ever loaded with it.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
