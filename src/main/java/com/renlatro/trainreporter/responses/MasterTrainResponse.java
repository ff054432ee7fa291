/*
 * A Response whose Data is one MasterTrainSyncResponse; toString returns the object's
 * Json.serialize form.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;

public class MasterTrainResponse extends Response {
    public MasterTrainSyncResponse Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
