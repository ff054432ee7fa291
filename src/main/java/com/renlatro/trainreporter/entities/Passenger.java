/*
 * One passenger's name with booking status and current status, serialized as JSON.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.helpers.Json;

public class Passenger {
    public String Name;
    public String BookingStatus;
    public String CurrentStatus;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
