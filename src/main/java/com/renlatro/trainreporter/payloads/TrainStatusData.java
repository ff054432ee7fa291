/*
 * Payload of train number, station and date string fields, plus ApplicationVersion inherited from
 * BasePayload.
 */
package com.renlatro.trainreporter.payloads;

public class TrainStatusData extends BasePayload {

    public String TrainNo;
    public String DateType;
    public String Station;
    public String Today;
    public String DateYS;
    public String DateTD;
    public String DateTM;

}
