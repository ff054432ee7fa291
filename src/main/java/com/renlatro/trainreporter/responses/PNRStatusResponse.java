/*
 * A Response that carries one PNRStatusData in Data, plus an isRetry flag that is serialized under
 * that lowercase name.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.PNRStatusData;

public class PNRStatusResponse extends Response {
    public PNRStatusData Data;
    public boolean isRetry;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
