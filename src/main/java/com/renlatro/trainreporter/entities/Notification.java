/*
 * In-app notification with a title, text, start and end times as longs, display flags and an
 * optional nested ExtraData holding button text, a URL and an operation code, and toString and
 * toJson return the same JSON.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.helpers.Json;

public class Notification extends BaseObject {
    public String Title;
    public int Id;
    public String Text;
    public long StartDate;
    public long EndDate;
    public boolean IsShowOnFirstLaunch;
    public int EnabledButtons;
    /**
     * This is a boxed Boolean, so unlike the primitive flags it stays null when it is never set.
     */
    public Boolean IsConsumed;
    public ExtraData Data;

    public String toJson() {
        return Json.serialize(this);
    }

    public static class ExtraData {
        public String ButtonText;
        public String URL;
        public int Operation;

        @Override
        public String toString() {
            return Json.serialize(this);
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
