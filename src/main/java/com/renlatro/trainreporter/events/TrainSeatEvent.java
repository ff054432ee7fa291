package com.renlatro.trainreporter.events;

import com.renlatro.common.entities.ErrorData;
import com.renlatro.trainreporter.responses.TrainSeatResponse;

/**
 * Adds the converted seat response to StatusEvent's error flag and error. The response can be
 * replaced later through its setter.
 */
public class TrainSeatEvent extends StatusEvent {

    private TrainSeatResponse statusResponse;

    public TrainSeatEvent(boolean errorOccurred, ErrorData error, TrainSeatResponse statusResponse) {
        super(errorOccurred, error);
        this.statusResponse = statusResponse;
    }

    public TrainSeatResponse getStatusResponse() {
        return statusResponse;
    }

    public void setStatusResponse(TrainSeatResponse statusResponse) {
        this.statusResponse = statusResponse;
    }
}
