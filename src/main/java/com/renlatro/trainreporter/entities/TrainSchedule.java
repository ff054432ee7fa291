/*
 * Train schedule header fields plus its list of Node stops, and toJson and toString both return
 * the same JSON of the whole object.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.helpers.Json;

import java.util.List;

public class TrainSchedule extends BaseObject {
    public String TrainNo;
    public String RunsOn;
    public String RunsTo;
    public String TrainName;
    public String RunsFromSource;
    public List<Node> Nodes;

    public String toJson() {
        return Json.serialize(this);
    }

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
