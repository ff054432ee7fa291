package com.renlatro.trainreporter.payloads;

import com.renlatro.trainreporter.entities.MasterTrain;

import java.util.ArrayList;

/**
 * @purpose
 * Data class to upload a list of trains.
 */
public class UploadMasterTrainData extends BasePayload {
    /**
     * This holds MasterTrain entries to upload and stays null until it is assigned.
     */
    public ArrayList<MasterTrain> Trains;

}
