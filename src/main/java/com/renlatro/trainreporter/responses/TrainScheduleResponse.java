package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.TrainSchedule;

import unnamed.FieldAlias;

public class TrainScheduleResponse extends Response {
    @FieldAlias(name = "Data", alternate = "data")
    public TrainSchedule Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
