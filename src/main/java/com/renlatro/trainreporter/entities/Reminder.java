/*
 * Holds one reminder: its text, an alarm flag, a day count, a journey date string and a reminder
 * time that the alarm service compares with System.currentTimeMillis, so it is in epoch
 * milliseconds. toJson serializes the whole object through Json.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.helpers.Json;

/**
 * A booking reminder, stored as JSON in the Reminder table. The id is the row id (0 until stored);
 * isNew only marks a reminder just inserted.
 */
public class Reminder extends BaseObject {
    /**
     * Row id; the alarm service uses it both as the PendingIntent request code and as the "id"
     * extra, so each reminder gets its own alarm.
     */
    private int id;
    private String text;
    private boolean isAlarm;
    private int numberOfDays;
    private String journeyDate;
    private long reminderTime;
    /**
     * Transient, so a serializer that honours Java's transient modifier leaves it out of toJson's
     * text, and it reads back as false.
     */
    private transient boolean isNew;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(boolean isAlarm) {
        this.isAlarm = isAlarm;
    }

    public int getNumberOfDays() {
        return numberOfDays;
    }

    public void setNumberOfDays(int numberOfDays) {
        this.numberOfDays = numberOfDays;
    }

    public String getJourneyDate() {
        return journeyDate;
    }

    public void setJourneyDate(String journeyDate) {
        this.journeyDate = journeyDate;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String toJson() {
        return Json.serialize(this);
    }
}
