/*
 * Immutable SMS record holding the sender, the body and the date as a long, with getters and a
 * JSON toString.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.helpers.Json;

public class TRSmsMessage {
    String messageSender;
    String messageBody;
    long messageDate;

    /**
     * Arguments come in the order sender, date, body, which differs from the order the fields are
     * declared in.
     */
    public TRSmsMessage(String sender, long messageDate, String body) {
        this.messageBody = body;
        this.messageDate = messageDate;
        this.messageSender = sender;
    }

    @Override
    public String toString() {
        return Json.serialize(this);
    }

    public String getMessageSender() {
        return messageSender;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public long getMessageDate() {
        return messageDate;
    }

}
