package com.renlatro.trainreporter.payloads;

/**
 * @purpose
 * This class is used for data transfer purpose. This class will
 * transfer live station data request and response from
 * presenter to activity.
 */
public class LiveStationsData extends BasePayload{

    public String FromStation;
    public String ToStation;
    /**
     * Hours is a primitive int, so it is sent as 0 when never set.
     */
    public int Hours;
}
