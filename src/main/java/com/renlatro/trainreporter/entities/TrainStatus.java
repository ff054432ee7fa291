/*
 * One key-value line of train status, rendered as JSON.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.helpers.Json;

public class TrainStatus {
    public String Key;
    public String Value;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
