package com.renlatro.trainreporter.payloads;

import com.renlatro.common.helpers.Json;

/**
 * @purpose
 * Data class to fetch the list of trains after last sync time.
 */
public class FetchMasterTrainData extends BasePayload {

    public String LastSyncTime;
    public boolean IsFirst;

    /**
     * toString returns Json.serialize of this object, including ApplicationVersion inherited from
     * BasePayload.
     */
    @Override
    public String toString(){
        return Json.serialize(this);
    }
}
