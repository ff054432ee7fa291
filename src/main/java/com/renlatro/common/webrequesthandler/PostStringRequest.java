package com.renlatro.common.webrequesthandler;

import com.android.volley.Response;
import com.renlatro.common.interfaces.ILogger;

import java.util.Map;

/**
 * A POST whose form body is postParams and whose reply body is delivered as an HTMLResponse
 * carrying this request's cache key.
 */
public class PostStringRequest extends StringRequest {
    private final Response.Listener<HTMLResponse> htmlListener;

    public PostStringRequest(String url, Map<String, String> postParams, Response.Listener<HTMLResponse> listener, Response.ErrorListener errorListener,
                             Map<String, String> headers, CachePolicy cachePolicy, ILogger logger) {
        super(url, Method.POST, postParams, headers, null, errorListener, cachePolicy, logger);
        this.htmlListener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        if (htmlListener != null) htmlListener.onResponse(new HTMLResponse(getCacheKey(), response));
    }
}
