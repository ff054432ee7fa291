package com.renlatro.trainreporter.payloads;

/**
 * @purpose
 * This class is used for data transfer purpose. This class will
 * transfer pnr data request and response from
 * presenter to activity.
 */
public class PNRData extends BasePayload{

    /**
     * PNRNumber is kept as a String and stays null until the caller assigns it.
     */
    public String PNRNumber;
}
