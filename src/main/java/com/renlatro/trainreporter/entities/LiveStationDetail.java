/*
 * Carries one train's live arrival and departure details at a station as public strings, with
 * delay flags, and gives its JSON form in toString.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.helpers.Json;

public class LiveStationDetail {
    public String TrainName;
    public String TrainNumber;
    public String From;
    public String To;
    public String PlatForm;
    public String STA;
    public String STD;
    public String ETA;
    public String ETD;
    public String ArrivalDelay;
    public String DepartureDelay;
    public boolean IsArrivalDelay;
    public boolean IsDepartureDelay;
    public boolean IsETADelayed;
    public boolean IsETDDelayed;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
