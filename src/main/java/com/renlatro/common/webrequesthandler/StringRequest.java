package com.renlatro.common.webrequesthandler;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.renlatro.common.interfaces.ILogger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose reply body is delivered as text. params are sent as the form body
 * (application/x-www-form-urlencoded, UTF-8) when the method has one, headers are added as given.
 * The reply is cached for cachePolicy's number of seconds; with no policy it is not cached.
 */
public class StringRequest extends Request<String> {
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final Response.Listener<String> listener;
    private final CachePolicy cachePolicy;
    private final ILogger logger;

    public StringRequest(String url, int method, Map<String, String> params, Map<String, String> headers, Response.Listener<String> listener,
                         Response.ErrorListener errorListener, CachePolicy cachePolicy, ILogger logger) {
        super(method, url, errorListener);
        this.params = params;
        this.headers = headers;
        this.listener = listener;
        this.cachePolicy = cachePolicy;
        this.logger = logger;
        setShouldCache(cachePolicy != null && cachePolicy.getNumberOfSeconds() > 0);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers != null ? headers : new HashMap<String, String>();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        if (logger != null) logger.log("HTTP " + response.statusCode + " " + getUrl());
        return Response.success(body, getCacheEntry(response));
    }

    /**
     * The server's cache headers with their lifetime replaced by the policy's; null when not
     * caching.
     */
    Cache.Entry getCacheEntry(NetworkResponse response) {
        if (!shouldCache()) return null;
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
        }
        entry.softTtl = entry.ttl = System.currentTimeMillis() + cachePolicy.getNumberOfSeconds() * 1000L;
        return entry;
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) listener.onResponse(response);
    }
}
