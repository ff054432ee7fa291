/*
 * Seat availability text for a single date, serialized to JSON by toString.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.helpers.Json;

public class TrainSeatAvailability {
    public String SeatDate;
    public String Availability;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
