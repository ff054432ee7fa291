/*
 * A Response whose Data is one TrainReporterServerUrls object; toString returns the object's
 * Json.serialize form.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.entities.TrainReporterServerUrls;

public class TrainReporterServerUrlsResponse extends Response {
    public TrainReporterServerUrls Data;

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
