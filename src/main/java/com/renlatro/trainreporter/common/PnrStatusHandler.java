/*
 * Fetches a PNR status and hands the result to an IPnrStatusHandler. processPnr picks the path
 * from the settings and starts the requests, getStatusCallback reads the reply of the HTML flow's
 * second step, and getError builds the ErrorData that the handler receives. Each success path
 * writes the requested number into the response's Data before onSuccess, so the handler sees the
 * number it asked for. Exceptions raised while starting a request or reading a reply go through
 * onFailure, which logs them and reports a Generic error without a message. ErrorData from the
 * request layer is passed on unchanged.
 */
package com.renlatro.trainreporter.common;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.entities.ErrorType;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.common.webrequesthandler.BackendResponse;
import com.renlatro.common.webrequesthandler.BaseHttpRequest;
import com.renlatro.common.webrequesthandler.IAsyncCallback;
import com.renlatro.common.webrequesthandler.RequestMethod;
import com.renlatro.common.webrequesthandler.RequestParam;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.StatusHelper;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.entities.ir.api.PnrStatusApiResponse;
import com.renlatro.trainreporter.events.PnrStatusEvent;
import com.renlatro.trainreporter.htmlparsers.PnrStatusParser;
import com.renlatro.trainreporter.htmlparsers.PnrStatusUrlParser;
import com.renlatro.trainreporter.interfaces.IPnrStatusHandler;
import com.renlatro.trainreporter.payloads.PNRData;
import com.renlatro.trainreporter.responses.PNRStatusResponse;
import com.renlatro.trainreporter.responses.PnrStatusUrlResponse;

/**
 * Fetches one PNR's status for a fragment by the path the application settings choose, the same
 * paths as TrainV2ReporterReceiver.processPnr: the status API by plain GET, the status API with
 * cookies through StatusHelper, or the two-step HTML flow. The handler is called on the UI thread.
 */
public class PnrStatusHandler {

    /**
     * Source of mActivity, the activity that each BaseHttpRequest is built with.
     */
    private BaseFragment fragment;

    public PnrStatusHandler(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void processPnr(final String pnrNumber, final IPnrStatusHandler statusHandler) {
        // Carries only the number, and both HTML steps read their form fields from it through
        // Helpers.addRequestParams.
        final PNRData pnrData = new PNRData();
        pnrData.PNRNumber = pnrNumber;
        TrainReporterApplicationSettings settings = BaseApplication.getInstance().getApplicationSettings();

        try {
            // With the field defaults (UsePNRStatusApi true, UsePNRStatusApiWithCookies false) the
            // plain GET branch runs. The cookies flag is read only when the API is enabled.
            if (settings.isUsePNRStatusApi()) {
                if (!settings.isUsePNRStatusApiWithCookies()) {
                    // The number replaces the {pnr} placeholder of the URL template, so a template
                    // ending in /{pnr} and the number 1234567890 give a URL ending in /1234567890.
                    BaseHttpRequest request = new BaseHttpRequest(fragment.mActivity, RequestParam.NONE, RequestMethod.GET,
                            BaseApplication.getInstance().getTrainReporterServerUrls().getPnrStatusApiUrl().replace("{pnr}", pnrNumber), true);
                    request.Execute(new IAsyncCallback() {
                        @Override
                        public void onComplete(BackendResponse response) {
                            try {
                                // convert() turns the API's own reply type into the
                                // PNRStatusResponse that the other paths also hand to the handler.
                                PNRStatusResponse statusResponse = response.getTypedObject(PnrStatusApiResponse.class).convert();
                                if (statusResponse.IsSuccess) {
                                    statusResponse.Data.PNRNumber = pnrNumber;
                                    statusHandler.onSuccess(statusResponse);
                                } else {
                                    // A reply that states failure is Specific and carries the
                                    // server's message, unlike the Generic errors raised from
                                    // exceptions.
                                    statusHandler.onError(getError(ErrorType.Specific, statusResponse.ErrorMessage));
                                }
                            } catch (Exception ex) {
                                onFailure(ex, statusHandler);
                            }
                        }

                        @Override
                        public void onError(ErrorData errorData) {
                            statusHandler.onError(errorData);
                        }
                    }, false, BaseApplication.getInstance().getRequestQueue());
                } else {
                    // One-element array, so that doTask can store the event and onCompleted can
                    // read it, since the anonymous class can only capture final locals.
                    final PnrStatusEvent[] pnrStatusEvent = new PnrStatusEvent[1];
                    TaskHelper.runLongTask(new ILongTask() {
                        @Override
                        public void doTask() {
                            pnrStatusEvent[0] = StatusHelper.fetchPnrStatus(pnrNumber, null);
                        }

                        @Override
                        public void onCompleted() {
                            PnrStatusEvent event = pnrStatusEvent[0];
                            if (event.isErrorOccurred()) {
                                statusHandler.onError(event.getErrorData());
                            } else {
                                // Data may be null on a successful event, so the number is written
                                // only when it is present.
                                if (event.getStatusResponse().Data != null) {
                                    event.getStatusResponse().Data.PNRNumber = pnrNumber;
                                }
                                statusHandler.onSuccess(event.getStatusResponse());
                            }
                        }
                    });
                }
            } else {
                // Step one returns the URL that the status form is posted to in step two.
                BaseHttpRequest request = new BaseHttpRequest(fragment.mActivity, RequestParam.NONE, RequestMethod.POST,
                        BaseApplication.getInstance().getTrainReporterServerUrls().getPnrStatusUrl(), true, BaseHttpRequest.STRING_REQUEST);
                // The parser turns the returned HTML into the PnrStatusUrlResponse that onComplete
                // reads through getTypedObject().
                request.setHtmlParser(new PnrStatusUrlParser());
                // The two steps pass 9 and 10 to Helpers.addRequestParams with the same pnrData.
                Helpers.addRequestParams(request, 9, pnrData);
                request.Execute(new IAsyncCallback() {
                    @Override
                    public void onComplete(BackendResponse response) {
                        try {
                            PnrStatusUrlResponse urlResponse = (PnrStatusUrlResponse) response.getTypedObject();
                            // A missing parse result or a failed one ends the flow here with a
                            // Generic error, which carries the parser's message when there is one.
                            // The return keeps step two from starting.
                            if (urlResponse == null || !urlResponse.IsSuccess) {
                                statusHandler.onError(getError(ErrorType.Generic, urlResponse == null ? null : urlResponse.ErrorMessage));
                                return;
                            }
                            // Step two posts to the URL found in step one, on the same activity
                            // and request queue.
                            BaseHttpRequest statusRequest = new BaseHttpRequest(fragment.mActivity, RequestParam.NONE,
                                    RequestMethod.POST, urlResponse.Data, true, BaseHttpRequest.STRING_REQUEST);
                            statusRequest.setHtmlParser(new PnrStatusParser());
                            Helpers.addRequestParams(statusRequest, 10, pnrData);
                            statusRequest.Execute(getStatusCallback(pnrNumber, statusHandler), false,
                                    BaseApplication.getInstance().getRequestQueue());
                        } catch (Exception ex) {
                            onFailure(ex, statusHandler);
                        }
                    }

                    @Override
                    public void onError(ErrorData errorData) {
                        statusHandler.onError(errorData);
                    }
                }, false, BaseApplication.getInstance().getRequestQueue());
            }
        } catch (Exception ex) {
            // Catches only what is thrown while the requests are set up and queued. Replies arrive
            // in the callbacks, which have their own try blocks.
            onFailure(ex, statusHandler);
        }
    }

    /**
     * Prefers the object produced by the HTML parser and otherwise deserializes a
     * PNRStatusResponse.
     */
    private IAsyncCallback getStatusCallback(final String pnrNumber, final IPnrStatusHandler statusHandler) {
        return new IAsyncCallback() {
            @Override
            public void onComplete(BackendResponse response) {
                try {
                    BaseObject baseObject = response.getTypedObject();
                    if (baseObject == null) {
                        baseObject = response.getTypedObject(PNRStatusResponse.class);
                    }
                    // A parser object of another type fails this cast, and the ClassCastException
                    // ends in onFailure as a Generic error.
                    PNRStatusResponse statusResponse = (PNRStatusResponse) baseObject;
                    // As in the cookie path, Data may be null, and onSuccess then still gets the
                    // response without a number.
                    if (statusResponse.Data != null) {
                        statusResponse.Data.PNRNumber = pnrNumber;
                    }
                    statusHandler.onSuccess(statusResponse);
                } catch (Exception ex) {
                    onFailure(ex, statusHandler);
                }
            }

            @Override
            public void onError(ErrorData errorData) {
                statusHandler.onError(errorData);
            }
        };
    }

    private void onFailure(Exception ex, IPnrStatusHandler statusHandler) {
        BaseApplication.getInstance().getLogger().log(ex);
        // The exception's details go only to the log, and the handler gets a Generic error whose
        // message is null.
        statusHandler.onError(getError(ErrorType.Generic, null));
    }

    private static ErrorData getError(ErrorType type, String message) {
        ErrorData errorData = new ErrorData();
        errorData.setErrorType(type);
        errorData.setMessage(message);
        return errorData;
    }
}
