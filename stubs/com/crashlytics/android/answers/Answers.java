package com.crashlytics.android.answers;

import com.renlatro.common.events.ShareEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Crashlytics Answers (no registry here serves it). Nothing is sent anywhere: each
 * logged event (a {@link CustomEvent} or the app's ShareEvent) is kept in {@link #events}.
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
    }

    public void logShare(ShareEvent event) {
        events.add(event);
    }
}
