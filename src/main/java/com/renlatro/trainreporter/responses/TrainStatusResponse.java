/*
 * A Response that carries a list of TrainStatus entries in Data; toString returns its
 * Json.serialize form.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.TrainStatus;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class TrainStatusResponse extends Response {
    /**
     * Gson reads the list from "Data" or "data", and writes it as "Data".
     */
    @SerializedName(value = "Data", alternate = "data")
    public ArrayList<TrainStatus> Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
