package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.LiveStationDetail;

import java.util.ArrayList;

import unnamed.FieldAlias;

public class LiveStationResponse extends Response {
    @FieldAlias(name = "Data", alternate = "data")
    public ArrayList<LiveStationDetail> Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
