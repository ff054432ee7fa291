package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.TrainBetweenStationDetail;

import java.util.ArrayList;

import unnamed.FieldAlias;

public class TrainBetweenStationResponse extends Response {
    @FieldAlias(name = "Data", alternate = "data")
    public ArrayList<TrainBetweenStationDetail> Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
