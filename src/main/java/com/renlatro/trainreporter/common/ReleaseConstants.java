package com.renlatro.trainreporter.common;

/**
 * Build-time switches of a release build.
 */
public class ReleaseConstants {

    /**
     * False: the debug flag stored by the app (BaseApplication.isDebug) replaces the activity's
     * default.
     */
    public static boolean isOverrideDebugSetting() {
        return false;
    }

    public static boolean showAds() {
        return true;
    }
}
