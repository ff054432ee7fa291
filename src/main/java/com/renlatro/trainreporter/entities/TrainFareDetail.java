/*
 * Fare result with distance, train type and a list of fare strings, rendered as JSON.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.helpers.Json;

import java.util.ArrayList;

public class TrainFareDetail {
    public String Distance;
    public String TrainType;
    public ArrayList<String> Fair;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
