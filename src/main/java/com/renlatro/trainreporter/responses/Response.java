/*
 * Holds the status fields inherited by most response classes here: a success flag, an int error
 * type and an error message.
 */
package com.renlatro.trainreporter.responses;

import com.renlatro.common.entities.BaseObject;

import com.google.gson.annotations.SerializedName;

public class Response extends BaseObject {
    /**
     * Gson accepts "IsSuccess" or "isSuccess" when reading; ErrorMessage below likewise accepts
     * "message" as well as "ErrorMessage".
     */
    @SerializedName(value = "IsSuccess", alternate = "isSuccess")
    public boolean IsSuccess;
    public int ErrorType;
    @SerializedName(value = "ErrorMessage", alternate = "message")
    public String ErrorMessage;
}
