/*
 * Wrapper whose only field holds the application settings. settings stays null when a reply leaves
 * it out.
 */
package com.renlatro.trainreporter.common;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.helpers.Json;

/**
 * The reply of /api/settings: {"settings": {...}}.
 */
public class TrainReporterSettings extends BaseObject {
    public TrainReporterApplicationSettings settings;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
