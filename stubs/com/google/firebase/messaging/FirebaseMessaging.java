package com.google.firebase.messaging;

/** Stand-in for Firebase Cloud Messaging's topic API (no registry here serves it). There is no push server: topics go nowhere. */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }

    public void unsubscribeFromTopic(String topic) {
    }
}
