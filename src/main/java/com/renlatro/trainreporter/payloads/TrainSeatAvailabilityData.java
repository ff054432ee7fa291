package com.renlatro.trainreporter.payloads;

/*
* @purpose this class is used to transfer data
 * from layer to another layer.
 */
public class TrainSeatAvailabilityData extends BasePayload {

    public String TrainNumber;
    public String SourceStation;
    public String DestinationStation;
    /**
     * The lowercase date field sits beside the separate Day and Month fields, and both forms are
     * carried.
     */
    public String date;
    public String Day;
    public String Month;
    public String Class;
    public String Quota;
}
