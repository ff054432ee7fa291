package com.renlatro.common.webrequesthandler;

public enum RequestMethod {
    GET,
    POST
}
