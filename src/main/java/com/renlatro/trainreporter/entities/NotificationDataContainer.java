/*
 * Plain holder of push notification fields: title, content, alert, content type, redirect and
 * image URLs, a hash and a timestamp.
 */
package com.renlatro.trainreporter.entities;

public class NotificationDataContainer {
    public String title;
    public String content;
    public String alert;
    public int contentTypeId;
    public String redirectUrl;
    public String notificationBigImageUrl;
    public String notificationSmallImageUrl;
    public String push_hash;
    public long timeStamp;

}
