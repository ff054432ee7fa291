/*
 * An abstract IntentService base that keeps its worker name and offers logging helpers: debug
 * output prefixed with that name, output to the application logger, and exceptions sent to both.
 */
package com.renlatro.trainreporter.services;

import android.app.IntentService;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.common.BaseApplication;

public abstract class BaseService extends IntentService {

    private String name;

    public BaseService(String name) {
        super(name);
        this.name = name;
    }

    /**
     * msg goes through Json.serialize before it gets the name prefix, so objects and strings are
     * both logged in their serialized form.
     */
    public void log(Object msg) {
        Helpers.logDebug(name + ": " + Json.serialize(msg));
    }

    public void logMessage(Object msg) {
        BaseApplication.getInstance().getLogger().log(Json.serialize(msg));
    }

    public void logException(Exception e) {
        Helpers.logDebug(e);
        BaseApplication.getInstance().getLogger().log(e);
    }
}
