package com.renlatro.trainreporter.responses;

import com.renlatro.common.entities.BaseObject;

import unnamed.FieldAlias;

public class Response extends BaseObject {
    @FieldAlias(name = "IsSuccess", alternate = "isSuccess")
    public boolean IsSuccess;
    public int ErrorType;
    @FieldAlias(name = "ErrorMessage", alternate = "message")
    public String ErrorMessage;
}
