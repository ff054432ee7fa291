/*
 * Wraps the outcome of one backend call in one of two forms: raw response text with its status
 * code, or an object already parsed from an HTML response. Text responses can be turned into typed
 * objects on demand through Json.deSerialize; object responses come back as they are from the
 * no-argument getTypedObject.
 */
package com.renlatro.common.webrequesthandler;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.helpers.Json;

import java.lang.reflect.Type;

public class BackendResponse {
    private String responseData;
    private int responseCode;
    private Boolean isSuccess;
    private String errorMassage;
    private String rawData;
    private BaseObject baseObject;

    /**
     * Text form: rawData and responseData both hold the same body, and baseObject stays null.
     */
    public BackendResponse(int responseCode, String responseData) {
        this.responseCode = responseCode;
        this.rawData = responseData;
        this.responseData = responseData;
    }

    /**
     * Object form, used after HTML parsing. rawData stays null here, so only the no-argument
     * getTypedObject has content.
     */
    public BackendResponse(int responseCode, BaseObject baseObject) {
        this.responseCode = responseCode;
        this.baseObject = baseObject;
    }

    public BaseObject getTypedObject() {
        return baseObject;
    }

    public <T> T getTypedObject(Class<T> clazz) throws ClassNotFoundException {
        return Json.deSerialize(rawData, clazz);
    }

    /**
     * Takes a reflection Type rather than a Class, so generic targets such as lists can be
     * described.
     */
    public <T> T getTypedObject(Type type) throws ClassNotFoundException {
        return Json.deSerialize(rawData, type);
    }

    public String getResponseData() {
        return responseData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public String getErrorMassage() {
        return errorMassage;
    }

    public String getRawData() {
        return rawData;
    }

}
