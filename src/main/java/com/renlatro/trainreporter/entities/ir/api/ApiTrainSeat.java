/*
 * Turns one day's raw availability into a TrainSeatAvailability and copies the date unchanged.
 */
package com.renlatro.trainreporter.entities.ir.api;

import com.renlatro.trainreporter.entities.TrainSeatAvailability;

public class ApiTrainSeat {
    public String availablityDate;
    public String availablityStatus;

    public TrainSeatAvailability convert() {
        TrainSeatAvailability availability = new TrainSeatAvailability();
        String[] split = availablityStatus.split("-");
        // A status with exactly one dash keeps only the part after it; a status with no dash or
        // several dashes is kept whole.
        if (split.length == 2) {
            availability.Availability = split[1];
        } else {
            availability.Availability = availablityStatus;
        }
        availability.SeatDate = availablityDate;

        return availability;
    }
}
