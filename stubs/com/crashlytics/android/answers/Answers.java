package com.crashlytics.android.answers;

import com.renlatro.common.events.ShareEvent;

/**
 * Stand-in for Crashlytics Answers (no registry here serves it). Nothing is sent anywhere: each
 * logged event (a {@link CustomEvent} or the app's ShareEvent) is dropped.
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logShare(ShareEvent event) {
    }
}
