/*
 * A train between two stations with its days of run as ints, name, number, origin, destination,
 * times and travel time, serialized to JSON.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.helpers.Json;

public class TrainBetweenStationDetail {
    public int[] DaysOfRun;
    public String TrainName;
    public String TrainNumber;
    public String Origin;
    public String Destination;
    public String DepTime;
    public String ArrTime;
    public String TravelTime;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
