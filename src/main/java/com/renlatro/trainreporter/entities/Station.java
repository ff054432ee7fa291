/*
 * A station on a route with its code, name, day string and arrival day count, serialized to JSON.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.helpers.Json;

public class Station {

    public String Code;
    public String Name;
    public String Day;
    public int ArrivalDayCount;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
