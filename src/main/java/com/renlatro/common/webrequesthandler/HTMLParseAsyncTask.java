/*
 * Runs a request's IHTMLParser on a worker thread and delivers the parsed object to that request's
 * callback on the main thread. The caller must set currentRequest and logger before execute, since
 * both steps read them without null checks. Without a parser, baseObject stays null, and
 * onComplete still receives a BackendResponse holding no object.
 */
package com.renlatro.common.webrequesthandler;

import android.os.AsyncTask;

import com.renlatro.common.common.BaseCommonActivity;
import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.entities.ErrorType;
import com.renlatro.common.interfaces.ILogger;

public class HTMLParseAsyncTask extends AsyncTask<HTMLResponse, Void, Void>
{
    private BaseHttpRequest currentRequest;
    private BaseObject baseObject;
    private ILogger logger;

    public ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public BaseHttpRequest getCurrentRequest() {
        return currentRequest;
    }

    public void setCurrentRequest(BaseHttpRequest currentRequest) {
        this.currentRequest = currentRequest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Only the first response is parsed; the HTML listener passes exactly one.
     */
    @Override
    protected Void doInBackground(HTMLResponse... responses) {
        if(getCurrentRequest().getHtmlParser() != null)
            baseObject = getCurrentRequest().getHtmlParser().parseHTML(responses[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // While the activity is finishing, the dialog is left as is and neither callback method is
        // called.
        if (getCurrentRequest().isBaseActivity && ((BaseCommonActivity) getCurrentRequest().getContext()).isFinishing())
            return;

        try {
            getCurrentRequest().dismissProgressDialog();
            getLogger().log("On Post Execute is called");
            // The status code comes from the request object, not from the parse.
            BackendResponse backendResponse = new BackendResponse(getCurrentRequest().getResponseCode(), baseObject);
            getCurrentRequest().getCallback().onComplete(backendResponse);
            getLogger().log("onComplete is called");
        } catch (Exception ex) {
            // Exceptions thrown by onComplete itself also land here, so the callback can see
            // onComplete followed by onError.
            getLogger().log("exception occurred in onPostExecute");
            ex.printStackTrace();
            getLogger().log(ex.toString());
            ErrorData ed = new ErrorData();
            // Silent requests mark the error DoNotHandle.
            ed.setErrorType(getCurrentRequest().isSilent() ? ErrorType.DoNotHandle : ErrorType.Generic);
            ed.setMessage(ex.getMessage());
            getCurrentRequest().logException(ex);
            getCurrentRequest().getCallback().onError(ed);
        }
    }
}
