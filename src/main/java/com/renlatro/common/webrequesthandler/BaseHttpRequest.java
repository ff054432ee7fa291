/*
 * Builds one HTTP request, sends it through a Volley RequestQueue, and reports the outcome to an
 * IAsyncCallback. Callers fill URL parameters, POST parameters and headers through the Add
 * methods, then call Execute. Execute checks connectivity, may show a progress dialog, and queues
 * a request from createJsonRequest or createStringRequest, depending on the type fixed at
 * construction. JSON-type responses go to the callback as a BackendResponse. String-type responses
 * are either parsed on a worker thread by HTMLParseAsyncTask or forwarded to a data-processing
 * server. Response listeners set isConsumed so that later deliveries on the same object are
 * dropped. Listeners of activity-built requests return early once that activity is finishing.
 */
package com.renlatro.common.webrequesthandler;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlatro.common.common.BaseCommonActivity;
import com.renlatro.common.controls.MaterialTransparentProgressDialog;
import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.entities.ErrorType;
import com.renlatro.common.helpers.Common;
import com.renlatro.common.helpers.CryptLib;
import com.renlatro.common.helpers.Json;
import com.renlatro.common.interfaces.ILogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class BaseHttpRequest {
    /**
     * Request-type codes: JSON_REQUEST is 1 and STRING_REQUEST is 1 + 1 = 2. Any other value
     * builds no listener in setListeners and makes Execute queue nothing.
     */
    public static final int JSON_REQUEST = 1;
    /**
     * Tag given to every request queued without an explicit tag, so cancelPendingRequests(queue,
     * TAG) cancels all of those.
     */
    public static final String TAG = BaseHttpRequest.class.getSimpleName();
    public static final int STRING_REQUEST = JSON_REQUEST + 1;
    /**
     * Only the listener matching currentRequestType is built; the other stays null.
     */
    Response.Listener<String> stringListener;
    Response.Listener<HTMLResponse> htmlListener;
    /**
     * True only for the BaseCommonActivity constructors. It gates the casts of context to
     * BaseCommonActivity in the listeners and in dismissProgressDialog.
     */
    public boolean isBaseActivity;
    MaterialTransparentProgressDialog progressDialog;
    /**
     * One instance shared by this object's failure paths, which mutate it and pass it to onError.
     * The server-processing catch builds its own instead.
     */
    ErrorData errorData;
    IAsyncCallback callback;
    int responseCode;
    /**
     * Sent as the queryType POST field when a string response is forwarded to the data-processing
     * server.
     */
    int queryType;
    private String url;
    private boolean isSilent;
    private Context context;
    private HashMap<String, String> params;
    private HashMap<String, String> postParams;
    private HashMap<String, String> headers;
    private ILogger logger;
    private RequestMethod requestMethod;
    private CryptLib cryptLib;
    private boolean isDebug;
    private DefaultRetryPolicy defaultRetryPolicy;
    private int currentRequestType;
    private String logCategory;
    /**
     * When set on an activity-built string request, the fetched HTML is posted to
     * dataProcessorServerPath instead of being parsed locally.
     */
    private boolean isProcessDataOnServer;
    private ILogger debugLogger;
    private CachePolicy cachePolicy;
    private RequestQueue requestQueue;
    /**
     * When set, the forwarded body goes through Common.compress, and the IsCompressed field
     * reports true.
     */
    private boolean useParameterDataCompression;
    private String dataProcessorServerPath;
    private IHTMLParser htmlParser;
    /**
     * Filled from the built Volley request right after it is created.
     */
    private String cacheKey;
    private boolean isConsumed = false;
    /**
     * Shown on the offline path; when null or empty, a fixed default text is used instead.
     */
    private String noNetworkErrorMessage;
    private String applicationVersion;

    /**
     * Delegates with JSON_REQUEST as the request type.
     */
    public BaseHttpRequest(Context context, long requestParam, RequestMethod requestMethod, String url, boolean isSilent, ILogger logger, CryptLib cryptLib, boolean isDebug, DefaultRetryPolicy defaultRetryPolicy, String logCategory) {
        this(context, requestParam, requestMethod, url, isSilent, logger, cryptLib, isDebug, defaultRetryPolicy, JSON_REQUEST, logCategory);
    }

    /**
     * Context-only form: isBaseActivity stays false, so the listeners never cast context. The
     * retry policy is taken as passed.
     */
    public BaseHttpRequest(Context context, long requestParam, RequestMethod requestMethod, String url, boolean isSilent, ILogger logger, CryptLib cryptLib, boolean isDebug, DefaultRetryPolicy defaultRetryPolicy, int requestType, String logCategory) {
        this.context = context;
        this.url = url;
        this.params = new HashMap<>();
        this.headers = new HashMap<>();
        this.postParams = new HashMap<>();
        this.requestMethod = requestMethod;
        // requestMethod and the request type must be assigned before addJSONHeaders, which reads
        // them to decide on the Accept and Content-type headers.
        this.isSilent = isSilent;
        this.currentRequestType = requestType;

        addJSONHeaders();
        this.logger = logger;
        this.cryptLib = cryptLib;

        this.errorData = new ErrorData();
        this.isDebug = isDebug;
        setLogCategory(logCategory);
        this.isBaseActivity = false;
        this.defaultRetryPolicy = defaultRetryPolicy;
        // Must come after currentRequestType is set, because the switch in setListeners picks the
        // listener from it.
        setListeners();
    }

    public BaseHttpRequest(BaseCommonActivity baseActivity, long requestParam, RequestMethod requestMethod, String url, boolean isSilent) {
        this(baseActivity, requestParam, requestMethod, url, isSilent, JSON_REQUEST);
    }

    /**
     * Takes the logger, crypt helper, debug flag, log category and retry policy from the activity.
     * It falls back to Common.getDefaultRetryPolicy when the activity returns none.
     */
    public BaseHttpRequest(BaseCommonActivity baseActivity, long requestParam, RequestMethod requestMethod, String url, boolean isSilent, int requestType) {
        this.context = baseActivity;
        this.url = url;
        this.params = new HashMap<>();
        this.headers = new HashMap<>();
        this.postParams = new HashMap<>();
        this.requestMethod = requestMethod;
        this.isSilent = isSilent;
        this.currentRequestType = requestType;

        addJSONHeaders();
        this.logger = baseActivity.getLogger();
        this.cryptLib = baseActivity.getCryptLib();

        this.errorData = new ErrorData();
        this.isDebug = baseActivity.isDebug();
        setLogCategory(baseActivity.getLogCategory());
        this.isBaseActivity = true;
        this.defaultRetryPolicy = baseActivity.getDefaultRetryPolicy();
        if (this.defaultRetryPolicy == null)
            this.defaultRetryPolicy = Common.getDefaultRetryPolicy();
        setListeners();
    }

    public BaseHttpRequest(BaseCommonActivity baseActivity, String url) {
        this(baseActivity, RequestParam.NONE, url);
    }

    /**
     * Shortcut for a non-silent JSON GET request.
     */
    public BaseHttpRequest(BaseCommonActivity baseActivity, long requestParam, String url) {
        this(baseActivity, requestParam, RequestMethod.GET, url, false);
    }

    public String getNoNetworkErrorMessage() {
        return noNetworkErrorMessage;
    }

    public void setNoNetworkErrorMessage(String noNetworkErrorMessage) {
        this.noNetworkErrorMessage = noNetworkErrorMessage;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public boolean isUseParameterDataCompression() {
        return useParameterDataCompression;
    }

    public void setUseParameterDataCompression(boolean useParameterDataCompression) {
        this.useParameterDataCompression = useParameterDataCompression;
    }

    public String getDataProcessorServerPath() {
        return dataProcessorServerPath;
    }

    public void setDataProcessorServerPath(String dataProcessorServerPath) {
        this.dataProcessorServerPath = dataProcessorServerPath;
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public boolean isProcessDataOnServer() {
        return isProcessDataOnServer;
    }

    public void setIsProcessDataOnServer(boolean isProcessDataOnServer) {
        this.isProcessDataOnServer = isProcessDataOnServer;
    }

    public boolean isConsumed() {
        return isConsumed;
    }

    /**
     * The response listeners set this to true before any other handling. A reused object must be
     * reset here before another Execute, or its next response is dropped.
     */
    public void setConsumed(boolean isConsumed) {
        this.isConsumed = isConsumed;
    }

    public String getLogCategory() {
        return logCategory;
    }

    public void setLogCategory(String logCategory) {
        this.logCategory = logCategory;
    }

    /**
     * Writes to logcat through Common.d, and only when isDebug is set; all verbose tracing,
     * including parameter values, goes through here.
     */
    private void logOnLogCat(String message) {
        if (isDebug) Common.d(this.getLogCategory(), message);
    }

    public IHTMLParser getHtmlParser() {
        return htmlParser;
    }

    public void setHtmlParser(IHTMLParser htmlParser) {
        this.htmlParser = htmlParser;
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    /**
     * Returns the live map rather than a copy, so entries added by the caller are used when the
     * request is built.
     */
    public HashMap<String, String> getParams() {
        return this.params;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HashMap<String, String> getPostParams() {
        return postParams;
    }

    /**
     * Contains the query string only after appendUrlParams has run during request creation.
     */
    public String getCompleteUrl() {
        return this.url;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public boolean isSilent() {
        return this.isSilent;
    }

    public ErrorData getErrorData() {
        return errorData;
    }

    public IAsyncCallback getCallback() {
        return callback;
    }

    public Context getContext() {
        return context;
    }

    /**
     * String requests get no default headers. JSON requests always ask for a JSON reply, and JSON
     * GETs also declare a JSON Content-type.
     */
    private void addJSONHeaders() {
        if (currentRequestType != STRING_REQUEST) {
            AddHeader("Accept", "application/json");
            if (requestMethod == RequestMethod.GET)
                AddHeader("Content-type", "application/json");
        }
    }

    private void setListeners() {
        switch (currentRequestType) {
            case JSON_REQUEST:
                stringListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Marking the request consumed comes first, so a second delivery for the
                        // same object returns here.
                        if (isConsumed()) {
                            logOnLogCat("Received already consumed request, bailing out.");
                            return;
                        }
                        setConsumed(true);
                        logOnLogCat(response);

                        // The request is already marked consumed, so nothing reaches the callback
                        // once the activity is finishing.
                        if (isBaseActivity && ((BaseCommonActivity) context).isFinishing())
                            return;

                        dismissProgressDialog();
                        BackendResponse backendResponse = null;
                        try {
                            // Pairs the body with the stored responseCode field.
                            backendResponse = new BackendResponse(responseCode, response);
                            // A null body ends a silent request with no callback at all. Other
                            // requests report a Generic error carrying getErrorMassage().
                            if (backendResponse.getResponseData() == null) {
                                if (isSilent) return;

                                logOnLogCat(backendResponse.getErrorMassage());
                                errorData.setErrorType(isSilent ? ErrorType.DoNotHandle : ErrorType.Generic);
                                errorData.setMessage(backendResponse.getErrorMassage());
                                log(errorData.getMessage());
                                callback.onError(errorData);
                            } else {
                                callback.onComplete(backendResponse);
                            }

                        } catch (Exception e) {
                            // Exceptions thrown by callback.onComplete land here too, so a
                            // throwing onComplete is followed by onError on the same callback.
                            e.printStackTrace();
                            errorData.setErrorType(isSilent ? ErrorType.DoNotHandle : ErrorType.Generic);
                            errorData.setMessage(e.getMessage());
                            logException(e);
                            callback.onError(errorData);
                        }

                    }
                };
                break;
            case STRING_REQUEST:
                htmlListener = new Response.Listener<HTMLResponse>() {
                    @Override
                    public void onResponse(HTMLResponse response) {
                        if (isConsumed()) {
                            logOnLogCat("Received already consumed request, bailing out.");
                            return;
                        }
                        setConsumed(true);
                        logOnLogCat("on Response of Volley is called");

                        // Forwarding needs the activity constructor, so a Context-built request
                        // always takes the local-parse branch, even with server processing
                        // switched on.
                        if (isProcessDataOnServer() && isBaseActivity) {
                            logOnLogCat("DataProcessing: Processing data on server");
                            // The forwarding request is a silent POST of JSON type to
                            // dataProcessorServerPath. Its BackendResponse is handed to this
                            // request's callback unchanged.
                            BaseHttpRequest baseHttpRequest = new BaseHttpRequest((BaseCommonActivity) context, RequestParam.NONE, RequestMethod.POST,
                                    getDataProcessorServerPath(), true);
                            // GetResponseParameter may compress the body; the IsCompressed field
                            // below tells the server which form it gets.
                            baseHttpRequest.AddPostParam("data", GetResponseParameter(response.getResponse()), false);
                            baseHttpRequest.AddPostParam("queryType", getQueryType() + "", false);
                            baseHttpRequest.AddPostParam("ApplicationVersion", getApplicationVersion(), false);
                            baseHttpRequest.AddPostParam("IsCompressed", isUseParameterDataCompression() ? "true" : "false", false);
                            // Reuses this request's queue and shows no second progress dialog.
                            baseHttpRequest.Execute(new IAsyncCallback() {
                                @Override
                                public void onComplete(BackendResponse response) {
                                    logOnLogCat("DataProcessing: Oncomplete");
                                    try {
                                        if (isBaseActivity && ((BaseCommonActivity) context).isFinishing())
                                            return;

                                        dismissProgressDialog();
                                        callback.onComplete(response);
                                    } catch (Exception ex) {
                                        logOnLogCat(ex.toString());
                                        logger.log(ex);
                                        ErrorData ed = new ErrorData();
                                        ed.setErrorType(ErrorType.Generic);
                                        callback.onError(ed);
                                    }
                                }

                                @Override
                                public void onError(ErrorData errorData) {

                                    if (isBaseActivity && ((BaseCommonActivity) context).isFinishing())
                                        return;

                                    dismissProgressDialog();
                                    // The forwarding request is silent, so its errors arrive
                                    // marked DoNotHandle. They are re-marked Generic so the caller
                                    // handles them.
                                    errorData.setErrorType(ErrorType.Generic);
                                    callback.onError(errorData);
                                }
                            }, false, requestQueue);
                        } else {
                            // HTMLParseAsyncTask parses off the main thread and then calls this
                            // request's callback itself in onPostExecute.
                            HTMLParseAsyncTask aTask = new HTMLParseAsyncTask();
                            aTask.setCurrentRequest(BaseHttpRequest.this);
                            aTask.setLogger(debugLogger);
                            // The thread-pool executor lets several parses run in parallel,
                            // instead of on AsyncTask's serial default.
                            aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                        }
                    }
                };
                break;
        }

        // Assigned after the listeners are built. The HTML listener reads it only when a response
        // arrives, so it is set by then. String logs go to logcat and exceptions are discarded.
        debugLogger = new ILogger() {
            @Override
            public void log(String data) {
                logOnLogCat(data);

            }

            @Override
            public void log(Exception ex) {
            }
        };

    }

    /**
     * If compression throws, the exception is logged and the uncompressed body is returned.
     */
    private String GetResponseParameter(String response) {
        if (isUseParameterDataCompression()) {
            try {
                return Common.compress(response);
            } catch (Exception ex) {
                logException(ex);
            }
        }
        return response;
    }

    /**
     * Ignores errors that arrive after a response was consumed. The Volley error's full stack
     * trace becomes the ErrorData message.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (isConsumed()) {
                logOnLogCat("Received already consumed request, bailing out.");
                return;
            }

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            volleyError.printStackTrace(pw);
            logOnLogCat(sw.toString());

            // An error that arrives while the activity is finishing is dropped without reaching
            // the callback.
            if (isBaseActivity && ((BaseCommonActivity) context).isFinishing())
                return;

            dismissProgressDialog();
            // Silent requests still reach onError, but marked DoNotHandle.
            errorData.setErrorType(isSilent ? ErrorType.DoNotHandle : ErrorType.Generic);
            errorData.setMessage(sw.toString());
            log(sw.toString());
            logException(volleyError);
            logOnLogCat("Calling On error");
            logOnLogCat("Error occurred for URL: " + getCompleteUrl());
            logOnLogCat(errorData.toString());
            callback.onError(errorData);
        }
    };

    /**
     * Does nothing when no logger was supplied.
     */
    public void log(String data) {
        if (logger != null) logger.log(data);
    }

    /**
     * Wraps the exception together with this request before passing it to the logger.
     */
    public void logException(Exception ex) {
        if (logger != null) logger.log(Common.getRenlaTroException(this, ex));
    }

    /**
     * Does nothing when the activity is finishing, when no dialog was created, or when it is
     * already hidden.
     */
    public void dismissProgressDialog() {
        if (isBaseActivity && ((BaseCommonActivity) context).isFinishing())
            return;

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The callback and queue are stored first because request creation, every listener and the
     * offline branch read them.
     */
    public void Execute(IAsyncCallback callback, boolean showProgressDialog, RequestQueue requestQueue) {

        this.callback = callback;
        this.requestQueue = requestQueue;

        if (Common.IsOnline(context)) {
            if (showProgressDialog) {
                // Showing a dialog casts context to BaseCommonActivity, so it needs an activity
                // context even with the Context-only constructors.
                BaseCommonActivity activity = (BaseCommonActivity) context;
                progressDialog = new MaterialTransparentProgressDialog(context, activity.getProgressViewColor(), activity.getProgressDialogThemeId());
                progressDialog.setCancelable(false);
                dismissProgressDialog();
                progressDialog.show();
            }

            switch (this.currentRequestType) {
                case JSON_REQUEST:
                    logOnLogCat("JSON Request");
                    addToRequestQueue(requestQueue, createJsonRequest());
                    break;
                case STRING_REQUEST:
                    logOnLogCat("String Request");
                    addToRequestQueue(requestQueue, createStringRequest());
                    break;
            }
        } else {
            // Offline: nothing is queued, and onError runs synchronously inside Execute with a
            // Specific error, or DoNotHandle when silent.
            errorData.setErrorType(this.isSilent ? ErrorType.DoNotHandle : ErrorType.Specific);
            errorData.setShowWebBrowser(false);

            errorData.setMessage(TextUtils.isEmpty(noNetworkErrorMessage) ? "Please check network connection." : noNetworkErrorMessage);
            this.callback.onError(errorData);
        }
    }

    public <T> void addToRequestQueue(RequestQueue requestQueue, Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // Unlike cancelPendingRequests, this needs a non-null queue.
        requestQueue.add(req);
    }

    public <T> void addToRequestQueue(RequestQueue requestQueue, Request<T> req) {
        req.setTag(TAG);
        requestQueue.add(req);
    }

    /**
     * Accepts a null queue and cancels every queued request carrying the given tag.
     */
    public void cancelPendingRequests(RequestQueue requestQueue, Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Adds a query-string parameter, stored without encryption.
     */
    public void AddParam(String pName, String pValue) {
        AddParam(pName, pValue, false);
    }

    /**
     * With encrypt, cryptLib.encrypt's result is stored. If encryption throws, the parameter is
     * not added and only a stack trace is printed.
     */
    public void AddParam(String pName, String pValue, boolean encrypt) {

        if (encrypt) {
            try {
                logOnLogCat("param: " + pName + " " + pValue);
                String encValue = cryptLib.encrypt(pValue);
                this.params.put(pName, encValue);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            this.params.put(pName, pValue);
            logOnLogCat("param: " + pName + " " + pValue);
        }
    }

    /**
     * A later call with the same name replaces the earlier value, including the default Accept and
     * Content-type headers.
     */
    public void AddHeader(String pName, String pValue) {
        this.headers.put(pName, pValue);
    }

    /**
     * Same encryption rule as AddParam, applied to the POST body map.
     */
    public void AddPostParam(String pName, String pValue, boolean encrypt) {

        if (encrypt) {
            try {
                logOnLogCat("param: " + pName + " " + pValue);
                String encValue = cryptLib.encrypt(pValue);
                this.postParams.put(pName, encValue);
                logOnLogCat("param-concealed:" + pName + " " + encValue);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            this.postParams.put(pName, pValue);
            logOnLogCat("AddPostParam: " + pName + " " + pValue);
        }
    }

    /**
     * Serializes obj with Json.serialize first, then stores it like a string value.
     */
    public void AddPostParam(String pName, BaseObject obj, boolean encrypt) {
        String pValue = Json.serialize(obj);
        if (encrypt) {
            try {
                logOnLogCat("param: " + pName + " " + pValue);
                String encValue = cryptLib.encrypt(pValue);
                this.postParams.put(pName, encValue);
                logOnLogCat("param-concealed:" + pName + " " + encValue);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            this.postParams.put(pName, pValue);
            logOnLogCat("AddPostParam: " + pName + " " + pValue);

        }
    }

    Request<String> createJsonRequest() {
        StringRequest strReq;
        try {
            // Runs for GET and POST alike, so URL parameters end up in the query string either
            // way.
            appendUrlParams();
        } catch (UnsupportedEncodingException e) {
            if (!this.isSilent) {
                errorData.setErrorType(ErrorType.Generic);
                errorData.setMessage(e.getMessage());
                log(errorData.getMessage());
                callback.onError(errorData);
            }
        }

        // Any method other than GET is sent as POST.
        int method = this.requestMethod == RequestMethod.GET ? Request.Method.GET : Request.Method.POST;
        // GET hands the URL-parameter map to StringRequest, POST the body map.
        HashMap<String, String> params = this.requestMethod == RequestMethod.GET ? this.getParams() : this.getPostParams();
        // stringListener and errorListener carry the outcome back; the cache policy and
        // debugLogger are passed along.
        strReq = new StringRequest(url, method, params, getHeaders(), stringListener, errorListener, getCachePolicy(), debugLogger);
        this.setCacheKey(strReq.getCacheKey());
        strReq.setRetryPolicy(defaultRetryPolicy);
        return strReq;
    }

    Request<String> createStringRequest() {
        Request<String> strReq = null;
        try {
            appendUrlParams();
        } catch (UnsupportedEncodingException e) {
            if (!this.isSilent) {
                errorData.setErrorType(ErrorType.Generic);
                errorData.setMessage(e.getMessage());
                log(errorData.getMessage());
                callback.onError(errorData);
            }
        }
        logOnLogCat(postParams.toString());

        // String requests always use PostStringRequest with the POST map and headers, whatever
        // requestMethod says.
        strReq = new PostStringRequest(url, getPostParams(), htmlListener, errorListener, getHeaders(), getCachePolicy(), debugLogger);
        this.setCacheKey(strReq.getCacheKey());
        strReq.setRetryPolicy(defaultRetryPolicy);
        return strReq;
    }

    /**
     * Appends to the stored url on every call, so one object must build its request only once, or
     * the query string is added again.
     */
    void appendUrlParams() throws UnsupportedEncodingException
    {
        this.url = this.url + Common.getUrl(this.params);
        logOnLogCat("URL: " + this.url);
    }
}
