package com.renlatro.trainreporter.interfaces;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;

/**
 * @purpose
 * This interface is used to inform the caller about
 * PNR status updates.
 */
public interface IPnrStatusHandler {

    // this will be called when data is fetched from server.
    void onSuccess(BaseObject pnrStatusData);

    // it will be called if there is any error while processing request.
    void onError(ErrorData errorData);
}
