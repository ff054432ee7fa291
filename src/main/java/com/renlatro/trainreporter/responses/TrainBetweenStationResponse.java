/*
 * A Response that carries a list of TrainBetweenStationDetail entries in Data; toString returns
 * its Json.serialize form.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.TrainBetweenStationDetail;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class TrainBetweenStationResponse extends Response {
    /**
     * Gson reads the list from either "Data" or "data", and writes it back as "Data".
     */
    @SerializedName(value = "Data", alternate = "data")
    public ArrayList<TrainBetweenStationDetail> Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
