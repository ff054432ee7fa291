/*
 * A Response that carries a list of LiveStationDetail entries in Data; toString returns its
 * Json.serialize form.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.LiveStationDetail;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class LiveStationResponse extends Response {
    /**
     * Gson reads the list from either "Data" or "data", and writes it as "Data".
     */
    @SerializedName(value = "Data", alternate = "data")
    public ArrayList<LiveStationDetail> Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
