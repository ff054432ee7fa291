/*
 * Turns one passenger's raw booking and current data into a Passenger. Status, coach, berth and
 * quota are joined with slashes, and the name is built from the serial number.
 */
package com.renlatro.trainreporter.entities.ir.api;

import com.renlatro.trainreporter.entities.Passenger;

public class ApiPassenger {
    public int passengerSerialNumber;
    public String bookingStatus;
    public String currentStatus;
    public String bookingCoachId;
    public String currentCoachId;
    public int currentBerthNo;
    public int bookingBerthNo;

    public Passenger convert(String quota) {
        Passenger p = new Passenger();

        String current = currentStatus;
        String booking = bookingStatus;

        if (currentCoachId != null && !currentCoachId.equals("")) {
            current += "/" + currentCoachId;
        }

        // The berth is appended for any status other than CNF or CAN, or for CNF with a nonzero
        // berth. For example, CNF with coach B1 and berth 32 gives "CNF/B1/32", CNF with berth 0
        // gives "CNF/B1", and CAN never shows a berth.
        if (!currentStatus.equals("CNF") && !currentStatus.equals("CAN")
                || (currentStatus.equals("CNF") && currentBerthNo != 0)) {
            current += "/" + currentBerthNo;
        }

        if (bookingCoachId != null && !bookingCoachId.equals("")) {
            booking += "/" + bookingCoachId;
        }

        if (!bookingStatus.equals("CNF") && !bookingStatus.equals("CAN")
                || (bookingStatus.equals("CNF") && bookingBerthNo != 0)) {
            booking += "/" + bookingBerthNo;
        }

        // Only the booking string gets the quota.
        booking += "/" + quota;

        p.BookingStatus = booking;
        p.CurrentStatus = current;
        p.Name = "Passenger " + passengerSerialNumber;
        return p;
    }
}
