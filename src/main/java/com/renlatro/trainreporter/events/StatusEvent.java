package com.renlatro.trainreporter.events;

import com.renlatro.common.entities.ErrorData;

/**
 * Base of the status events. The flag tells whether an error occurred; errorData then describes it.
 */
public class StatusEvent {

    private boolean errorOccurred;
    private ErrorData errorData;

    public StatusEvent(boolean errorOccurred, ErrorData errorData) {
        this.errorOccurred = errorOccurred;
        this.errorData = errorData;
    }

    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    public ErrorData getErrorData() {
        return errorData;
    }
}
