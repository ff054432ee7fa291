package com.crashlytics.android.answers;

/** Stand-in for Crashlytics Answers' named event with string attributes (see {@link Answers}). */
public class CustomEvent {
    public CustomEvent(String name) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
