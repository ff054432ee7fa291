/*
 * Fills a Bundle with string key-value pairs through chained with calls, and build returns that
 * same Bundle.
 */
package com.renlatro.trainreporter.entities;

import android.os.Bundle;

public class AnalyticsBundleBuilder {
    private Bundle bundle;

    public static AnalyticsBundleBuilder builder() {
        return new AnalyticsBundleBuilder(new Bundle());
    }

    public AnalyticsBundleBuilder(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Putting a key that is already present replaces its earlier value.
     */
    public AnalyticsBundleBuilder with(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
