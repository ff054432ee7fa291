package com.renlatro.trainreporter.events;

/**
 * Type 0 is a PNR, 1 a train schedule and 2 a reminder.
 */
public class ItemDeletedEvent {
    private String id;
    private int type;

    public ItemDeletedEvent(String id, int type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
