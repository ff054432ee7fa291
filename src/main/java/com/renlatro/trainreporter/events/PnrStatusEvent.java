package com.renlatro.trainreporter.events;

import com.renlatro.common.entities.ErrorData;
import com.renlatro.trainreporter.responses.PNRStatusResponse;

/**
 * Adds the converted PNR response to StatusEvent's error flag and error. The response can be
 * replaced later through its setter.
 */
public class PnrStatusEvent extends StatusEvent {

    private PNRStatusResponse statusResponse;

    public PnrStatusEvent(boolean errorOccurred, ErrorData error, PNRStatusResponse statusResponse) {
        super(errorOccurred, error);
        this.statusResponse = statusResponse;
    }

    public PNRStatusResponse getStatusResponse() {
        return statusResponse;
    }

    public void setStatusResponse(PNRStatusResponse statusResponse) {
        this.statusResponse = statusResponse;
    }
}
