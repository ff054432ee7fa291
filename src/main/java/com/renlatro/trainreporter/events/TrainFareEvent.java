package com.renlatro.trainreporter.events;

import com.renlatro.common.entities.ErrorData;
import com.renlatro.trainreporter.responses.TrainFareResponse;

/**
 * Adds the converted fare response to StatusEvent's error flag and error. The response can be
 * replaced later through its setter.
 */
public class TrainFareEvent extends StatusEvent {

    private TrainFareResponse statusResponse;

    public TrainFareEvent(boolean errorOccurred, ErrorData error, TrainFareResponse statusResponse) {
        super(errorOccurred, error);
        this.statusResponse = statusResponse;
    }

    public TrainFareResponse getStatusResponse() {
        return statusResponse;
    }

    public void setStatusResponse(TrainFareResponse statusResponse) {
        this.statusResponse = statusResponse;
    }
}
