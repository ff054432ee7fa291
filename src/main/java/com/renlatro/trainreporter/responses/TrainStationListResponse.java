package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.Station;

import java.util.ArrayList;

import unnamed.FieldAlias;

public class TrainStationListResponse extends Response {
    @FieldAlias(name = "Data", alternate = "data")
    public ArrayList<Station> Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
