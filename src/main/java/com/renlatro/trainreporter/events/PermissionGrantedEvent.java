/*
 * Carries one flag, fixed at construction, telling whether a permission was granted.
 */
package com.renlatro.trainreporter.events;

public class PermissionGrantedEvent {

    boolean granted;

    public PermissionGrantedEvent(boolean granted) {
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }

}
