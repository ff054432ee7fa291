/*
 * A Response that carries a list of Station entries in Data; toString returns the object's
 * Json.serialize form.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.Station;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class TrainStationListResponse extends Response {
    /**
     * Gson reads the list from "Data" or "data", and writes it as "Data".
     */
    @SerializedName(value = "Data", alternate = "data")
    public ArrayList<Station> Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
