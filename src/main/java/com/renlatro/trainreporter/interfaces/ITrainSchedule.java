package com.renlatro.trainreporter.interfaces;

import com.renlatro.common.entities.BaseObject;

/**
 * @purpose
 * This interface is used to receive the response back from server.
 */
public interface ITrainSchedule {

    // this will be called when server returns success response back for data received from server
    void onSuccess(BaseObject baseObject);
}
