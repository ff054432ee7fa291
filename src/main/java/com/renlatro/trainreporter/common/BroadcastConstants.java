/*
 * Holds an action string and integer codes for the app's broadcasts. The BroadcastType values (0,
 * 1, 5, 6) and the top-level codes (10000–10002) are separate sets.
 */
package com.renlatro.trainreporter.common;

public class BroadcastConstants {

    public class BroadcastType {
        public static final int NONE = 0;
        public static final int PNRStatusNotify = 1;
        public static final int REMINDERALERT = 5;
        public static final int JOURNEY_WISH = 6;
    }

    public static final String RenlaTroBroadcast = "com.renlatro.trainreporter.actions";
    public static final int PNRStatusNotify = 10000;
    public static final int StaleCacheClear = 10001;
    public static final int JOURNEY_WISH = 10002;
}
