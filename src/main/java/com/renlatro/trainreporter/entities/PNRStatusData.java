/*
 * Status of one PNR booking, with train, class, boarding and destination details, chart and SMS
 * sync flags, and the passenger list, and toJson and toString both return the same JSON of the
 * whole object, Passengers included.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.helpers.Json;

import java.util.List;

public class PNRStatusData extends BaseObject {
    public String PNRNumber;
    public String TrainNumber;
    public String TrainName;
    public String BoardingPoint;
    public String Class;
    public String ReservedUpTo;
    public String From;
    public String To;
    public String BoardingDate;
    public boolean IsChartPrepared;
    public boolean IsSmsSynced;
    public List<Passenger> Passengers;

    public String toJson() {
        return Json.serialize(this);
    }

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
