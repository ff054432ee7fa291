/*
 * Extends BaseObject rather than Response, so it declares its own IsSuccess, ErrorType and
 * ErrorMessage, without Response's alternate Gson key names; Data holds the wrapped list.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.helpers.Json;

public class PNRStatusAutoNotifyResponse extends BaseObject {
    public String ErrorMessage;
    public boolean IsSuccess;
    public int ErrorType;
    public AutoNotifyResponseData Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
