/*
 * Holds a list of PNRStatusResponse items in AutoNotifyResponse; toString returns the object's
 * Json.serialize form.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;

import java.util.ArrayList;

public class AutoNotifyResponseData {
    public ArrayList<PNRStatusResponse> AutoNotifyResponse;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
