package com.renlatro.trainreporter.payloads;

/**
 * @purpose this class is used to transfer data from layer to another
 * layer while fetching data from server.
 */
public class TrainBetweenStationsData extends BasePayload {

    public String SourceStation;
    public String DestinationStation;
    /**
     * Day and Month are separate Strings rather than one date value.
     */
    public String Day;
    public String Month;
    public String Class;
}
