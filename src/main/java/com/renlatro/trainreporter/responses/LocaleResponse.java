/*
 * A Response that carries a list of LocaleSetting entries in Data, along with the inherited
 * IsSuccess, ErrorType and ErrorMessage; toString returns its Json.serialize form.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.LocaleSetting;

import java.util.List;

public class LocaleResponse extends Response {
    public List<LocaleSetting> Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
