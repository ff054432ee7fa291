package com.renlatro.common.webrequesthandler;

/**
 * Values for the requestParam argument of BaseHttpRequest.
 */
public class RequestParam {
    public static final long NONE = 0;
}
