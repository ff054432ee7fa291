/*
 * A Response that carries one TrainFareDetail in Data, plus an isRetry flag serialized under that
 * lowercase name.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.TrainFareDetail;

public class TrainFareResponse extends Response {
    public TrainFareDetail Data;
    public boolean isRetry;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
