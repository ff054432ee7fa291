package com.renlatro.trainreporter.events;

import com.renlatro.common.entities.ErrorData;
import com.renlatro.trainreporter.responses.PNRStatusResponse;

/**
 * Adds the converted PNR response to StatusEvent's success flag and error. The response can be
 * replaced later through its setter.
 */
public class PnrStatusEvent extends StatusEvent {

    private PNRStatusResponse statusResponse;

    public PnrStatusEvent(boolean success, ErrorData error, PNRStatusResponse statusResponse) {
        super(success, error);
        this.statusResponse = statusResponse;
    }

    public PNRStatusResponse getStatusResponse() {
        return statusResponse;
    }

    public void setStatusResponse(PNRStatusResponse statusResponse) {
        this.statusResponse = statusResponse;
    }
}
