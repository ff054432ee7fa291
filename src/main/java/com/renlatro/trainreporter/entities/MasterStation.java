/*
 * A station name paired with its code.
 */
package com.renlatro.trainreporter.entities;

public class MasterStation {
    public String Name;
    public String Code;
}
