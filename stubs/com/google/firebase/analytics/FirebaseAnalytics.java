package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (no registry here serves it). Nothing is sent anywhere: each
 * logged event is kept in {@link #events} as (name, parameters).
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params));
    }
}
