/*
 * Holds the enquiry endpoint URLs as public fields, with defaults built from one base address,
 * plus the raw DataKeys text and a map of its pairs. Getters expose each field; only DataKeysMap
 * has a setter.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.entities.BaseObject;

import java.util.Map;

/**
 * Enquiry URLs the app posts to. The defaults point at the app's backend and hold until
 * GetServerUrls answers; its reply replaces the whole object. DataKeys is a JSON object text that
 * HomeFragmentActivity parses into DataKeysMap.
 */
public class TrainReporterServerUrls extends BaseObject {
    /**
     * Static, so it is not instance state; common JSON serializers leave it out, and it only
     * serves to build the defaults below.
     */
    private static final String BASE = "http://www.appbackend.example/trainreporter/";

    /**
     * Unlike the other defaults, this one holds a literal {pnr} placeholder in its query string.
     */
    public String PnrStatusApiUrl = BASE + "PnrStatusApi?pnr={pnr}";
    public String PnrStatusUrl = BASE + "PnrStatusForm";
    public String TrainScheduleFromIndianRail = BASE + "TrainScheduleFromIndianRail";
    /**
     * Apart from the PNR API, this is the only default with a query string, action=getTrainData.
     */
    public String TrainScheduleFromEnquiry = BASE + "TrainScheduleFromEnquiry?action=getTrainData";
    public String TrainStatusDetail = BASE + "TrainStatusDetail";
    public String TrainStatusStationList = BASE + "TrainStatusStationList";
    public String TrainBetweenStationFromEnquiry = BASE + "TrainBetweenStationFromEnquiry";
    public String TrainLiveStation = BASE + "TrainLiveStation";
    public String TrainFareApiUrl = BASE + "TrainFareApi";
    public String TrainSeatApiUrl = BASE + "TrainSeatApi";
    /**
     * Has no default, so it stays null until it is filled from elsewhere.
     */
    public String DataKeys;
    /**
     * Stays null until setDataKeysMap is called; nothing in this class parses DataKeys into it.
     */
    public Map<String, String> DataKeysMap;

    public String getPnrStatusApiUrl() {
        return PnrStatusApiUrl;
    }

    public String getPnrStatusUrl() {
        return PnrStatusUrl;
    }

    public String getTrainScheduleFromIndianRail() {
        return TrainScheduleFromIndianRail;
    }

    public String getTrainScheduleFromEnquiry() {
        return TrainScheduleFromEnquiry;
    }

    public String getTrainStatusDetail() {
        return TrainStatusDetail;
    }

    public String getTrainStatusStationList() {
        return TrainStatusStationList;
    }

    public String getTrainBetweenStationFromEnquiry() {
        return TrainBetweenStationFromEnquiry;
    }

    public String getTrainLiveStation() {
        return TrainLiveStation;
    }

    public String getTrainFareApiUrl() {
        return TrainFareApiUrl;
    }

    public String getTrainSeatApiUrl() {
        return TrainSeatApiUrl;
    }

    public String getDataKeys() {
        return DataKeys;
    }

    public Map<String, String> getDataKeysMap() {
        return DataKeysMap;
    }

    public void setDataKeysMap(Map<String, String> dataKeysMap) {
        DataKeysMap = dataKeysMap;
    }
}
