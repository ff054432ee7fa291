/*
 * Carries the raw text of a string request together with a cache key. It is the value type
 * delivered to the HTML listener and passed to the parser.
 */
package com.renlatro.common.webrequesthandler;

import com.renlatro.common.entities.BaseObject;

public class HTMLResponse extends BaseObject {
    private String cacheKey;
    private String response;

    public HTMLResponse(String cacheKey, String response) {
        this.cacheKey = cacheKey;
        this.response = response;
    }

    @Override
    public String toString() {
        return "HTMLResponse{" +
                "cacheKey='" + cacheKey + '\'' +
                ", response='" + response + '\'' +
                '}';
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getResponse() {
        return response;
    }
}
