package com.renlatro.common.webrequesthandler;

import com.renlatro.common.entities.BaseObject;

/**
 * Turns the body of a string request into a typed object; runs off the UI thread.
 */
public interface IHTMLParser {
    BaseObject parseHTML(HTMLResponse response);
}
