package com.renlatro.common.events;

/**
 * Analytics record of one share: the target (method), the event name, the content type and a
 * content id.
 */
public class ShareEvent {
    private String method;
    private String name;
    private String type;
    private String contentId;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
