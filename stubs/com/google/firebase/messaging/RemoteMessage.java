package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase's push message: the data payload (key/value pairs) of one message. */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new HashMap<String, String>() : data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
