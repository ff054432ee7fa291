/*
 * A Response that carries one TrainSchedule in Data; toString returns its Json.serialize form.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.TrainSchedule;

import com.google.gson.annotations.SerializedName;

public class TrainScheduleResponse extends Response {
    /**
     * Gson accepts either "Data" or "data" as the key when reading.
     */
    @SerializedName(value = "Data", alternate = "data")
    public TrainSchedule Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
