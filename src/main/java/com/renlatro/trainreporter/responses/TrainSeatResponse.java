/*
 * A Response that carries one TrainSeatAvailability in Data, plus an isRetry flag serialized under
 * that lowercase name.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.TrainSeatAvailability;

public class TrainSeatResponse extends Response {
    public TrainSeatAvailability Data;
    public boolean isRetry;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
