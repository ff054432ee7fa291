package com.renlatro.trainreporter.payloads;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.trainreporter.common.BaseApplication;

/**
 * @purpose
 * This class is base class for all payload classes.
 */
public class BasePayload extends BaseObject {

    /**
     * This runs on every payload construction, so BaseApplication.getInstance() must be ready
     * before any payload is created.
     */
    public int ApplicationVersion = BaseApplication.getInstance().getVersionCode();

}
