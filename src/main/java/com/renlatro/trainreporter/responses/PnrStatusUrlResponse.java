/*
 * A Response whose Data is a single String; toString returns the object's Json.serialize form.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;

public class PnrStatusUrlResponse extends Response {
    public String Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
