/*
 * Basic train record of number, name and end points, extending BaseObject and rendered as JSON by
 * toString.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.helpers.Json;

public class MasterTrain extends BaseObject {
    public String Number;
    public String Name;
    public String From;
    public String To;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
