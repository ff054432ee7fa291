/*
 * Wraps a list of PNR status records in a BaseObject so the list is serialized as one JSON object.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.helpers.Json;

import java.util.ArrayList;

public class PNRContainer extends BaseObject {
    /**
     * Null until the setter is called, and the getter returns the stored list itself.
     */
    private ArrayList<PNRStatusData> pnrStatusDataArrayList;

    public ArrayList<PNRStatusData> getPnrStatusDataArrayList() {
        return pnrStatusDataArrayList;
    }

    public void setPnrStatusDataArrayList(ArrayList<PNRStatusData> pnrStatusDataArrayList) {
        this.pnrStatusDataArrayList = pnrStatusDataArrayList;
    }

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
