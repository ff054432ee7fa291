/*
 * Holds a single string setting and gives its JSON form through the shared Json helper in
 * toString.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.helpers.Json;

public class DatabaseApplicationSetting {
    private String dataConcealer;

    public String getDataConcealer() {
        return dataConcealer;
    }

    public void setDataConcealer(String dataConcealer) {
        this.dataConcealer = dataConcealer;
    }

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
