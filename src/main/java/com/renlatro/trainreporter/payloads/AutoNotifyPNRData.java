package com.renlatro.trainreporter.payloads;

import com.renlatro.common.helpers.Json;

import java.util.ArrayList;

/**
 * @purpose
 * This class is made to transfer form data between layers.
 */
public class AutoNotifyPNRData extends BasePayload{

    /**
     * One request can carry several PNR numbers. The list stays null until it is assigned.
     */
    public ArrayList<String> PNRNumbers;
    public boolean  IsSendEmail;
    public String NotifyEmail;

    /**
     * toString returns Json.serialize of this object, so logging or string concatenation shows the
     * serialized fields.
     */
    @Override
    public String toString(){
        return Json.serialize(this);
    }
}
