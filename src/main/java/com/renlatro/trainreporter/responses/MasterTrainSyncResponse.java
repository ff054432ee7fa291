/*
 * Holds a list of MasterTrain entries together with a long FetchTime value; toString returns the
 * object's Json.serialize form.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.MasterTrain;

import java.util.List;

public class MasterTrainSyncResponse {
    public List<MasterTrain> Trains;
    public long FetchTime;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
