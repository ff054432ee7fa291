package com.renlatro.trainreporter.payloads;

/*
* @purpose this class is used to transfer
* data between layers. This class will hold train number.
 */
public class TrainScheduleData extends BasePayload{

    /**
     * TrainNumber is a String, so any leading zeros are kept as entered.
     */
    public String TrainNumber;

}
