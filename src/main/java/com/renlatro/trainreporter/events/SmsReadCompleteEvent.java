/*
 * Carries one int, fixed at construction and read through getData.
 */
package com.renlatro.trainreporter.events;

public class SmsReadCompleteEvent {
    private int data;

    public SmsReadCompleteEvent(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }
}
