/*
 * Mutable pair of an integer content type and its text, extending the shared BaseObject.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.entities.BaseObject;

public class EmailContent extends BaseObject {
    /**
     * Stored as a plain int, because the setter does no range check.
     */
    private int emailContentType;
    private String content;

    public int getEmailContentType() {
        return emailContentType;
    }

    public void setEmailContentType(int emailContentType) {
        this.emailContentType = emailContentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
