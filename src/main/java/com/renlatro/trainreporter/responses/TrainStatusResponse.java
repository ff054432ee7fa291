package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.TrainStatus;

import java.util.ArrayList;

import unnamed.FieldAlias;

public class TrainStatusResponse extends Response {
    @FieldAlias(name = "Data", alternate = "data")
    public ArrayList<TrainStatus> Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
