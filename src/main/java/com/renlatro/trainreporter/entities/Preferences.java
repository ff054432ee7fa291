/*
 * Mutable notification preferences: an on/off flag, an hour count, whether to send email, the
 * email address and an alarm ringtone Uri, all rendered to JSON by toString.
 */
package com.renlatro.trainreporter.entities;

import android.net.Uri;

import com.renlatro.common.helpers.Json;

public class Preferences {
    private boolean enableNotification;
    private boolean isSendEmail;
    private int notifyHours;
    private String emailId;
    private Uri alarmRingTone;

    public Uri getAlarmRingTone() {
        return alarmRingTone;
    }

    public void setAlarmRingTone(Uri alarmRingTone) {
        this.alarmRingTone = alarmRingTone;
    }

    public boolean isEnableNotification() {
        return enableNotification;
    }

    public void setEnableNotification(boolean enableNotification) {
        this.enableNotification = enableNotification;
    }

    public boolean isSendEmail() {
        return isSendEmail;
    }

    /**
     * The field is named isSendEmail while the parameter is sendEmail, so the assignment needs no
     * this prefix, and the accessor pair is isSendEmail and setSendEmail.
     */
    public void setSendEmail(boolean sendEmail) {
        isSendEmail = sendEmail;
    }

    public int getNotifyHours() {
        return notifyHours;
    }

    /**
     * Any int, zero or negative included, is stored as given because there is no range check.
     */
    public void setNotifyHours(int notifyHours) {
        this.notifyHours = notifyHours;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
