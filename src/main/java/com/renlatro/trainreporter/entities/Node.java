/*
 * One stop on a train route with timings, halt, day, route number and distance as strings, plus a
 * mutable isExpanded flag that is serialized with the rest.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.helpers.Json;

public class Node {
    public int Type;
    public String StnName;
    public String StnCode;
    public String Day;
    public String ArrivalTime;
    public String DepTime;
    public String HaltTime;
    public String RouteNo;
    public String Distance;
    public boolean isExpanded;


    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
