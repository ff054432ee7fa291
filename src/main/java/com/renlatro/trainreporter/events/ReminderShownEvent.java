/*
 * Carries one string, fixed at construction and read through getData.
 */
package com.renlatro.trainreporter.events;

public class ReminderShownEvent {
    private String data;

    public ReminderShownEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
