/*
 * Turns broadcasts into PNR status checks, booking-reminder alerts and a journey-day notification,
 * and also restarts the alarm service after the device boots. Each onReceive first loads the
 * logger, the cryptLib key, the retry policy, the preferences and the settings into fields through
 * initializeSettings, then acts on the integer "type" extra. PNR checks either post batches to a
 * backend that returns statuses, or fetch each PNR on the device through one of three request
 * paths in processPnr. Each successful result goes through changePnrStatusAndNotify, which
 * compares it with the stored record, saves it and marks changes in pnrChangeMap. When the result
 * for the last scheduled PNR is handled, notifyStatusChange shows one notification listing the
 * changed PNRs.
 */
package com.renlatro.trainreporter.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.entities.ErrorType;
import com.renlatro.common.helpers.Common;
import com.renlatro.common.helpers.CryptLib;
import com.renlatro.common.helpers.DateTimeUtils;
import com.renlatro.common.helpers.Json;
import com.renlatro.common.interfaces.IActionHandler;
import com.renlatro.common.interfaces.ILogger;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.common.webrequesthandler.BackendResponse;
import com.renlatro.common.webrequesthandler.BaseHttpRequest;
import com.renlatro.common.webrequesthandler.IAsyncCallback;
import com.renlatro.common.webrequesthandler.RequestMethod;
import com.renlatro.common.webrequesthandler.RequestParam;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.IntentServiceBuilder;
import com.renlatro.trainreporter.Utils.StatusHelper;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.activities.ReminderActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BroadcastConstants;
import com.renlatro.trainreporter.common.TrainReporterApplicationSettings;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.DatabaseApplicationSetting;
import com.renlatro.trainreporter.entities.PNRStatusData;
import com.renlatro.trainreporter.entities.Preferences;
import com.renlatro.trainreporter.entities.Reminder;
import com.renlatro.trainreporter.entities.ir.api.PnrStatusApiResponse;
import com.renlatro.trainreporter.events.PnrStatusEvent;
import com.renlatro.trainreporter.events.ReminderShownEvent;
import com.renlatro.trainreporter.htmlparsers.PnrStatusParser;
import com.renlatro.trainreporter.htmlparsers.PnrStatusUrlParser;
import com.renlatro.trainreporter.interfaces.IPnrStatusHandler;
import com.renlatro.trainreporter.payloads.AutoNotifyPNRData;
import com.renlatro.trainreporter.payloads.PNRData;
import com.renlatro.trainreporter.payloads.SendEmailPayLoad;
import com.renlatro.trainreporter.responses.PNRStatusAutoNotifyResponse;
import com.renlatro.trainreporter.responses.PNRStatusResponse;
import com.renlatro.trainreporter.responses.PnrStatusUrlResponse;
import com.renlatro.trainreporter.services.TrainReporterAlarmService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps per-run state in fields. notifyPNRStatus resets it, and the asynchronous callbacks of that
 * run read and update it later.
 */
public class TrainV2ReporterReceiver extends BroadcastReceiver {

    /**
     * Replaced by every processPnr call, and again by the second request of the HTML path.
     */
    BaseHttpRequest currentRequest;
    ILogger logger;
    DefaultRetryPolicy retryPolicy;
    CryptLib cryptLib;
    TrainReporterApplicationSettings applicationSettings;
    Preferences preferences;
    /**
     * Set by changePnrStatusAndNotify when any PNR in the current run differs from its stored
     * copy. Cleared at the start of notifyPNRStatus, and checked by notifyStatusChange before it
     * builds a notification.
     */
    boolean pnrStatusChanged;
    // PNR number -> "1" when its status changed, "0" otherwise
    HashMap<String, String> pnrChangeMap;
    /**
     * The last element of the scheduled list. Handling the result for this PNR triggers the
     * summary notification and a true return from changePnrStatusAndNotify.
     */
    String lastScheduledPnr;
    private EventBus bus = EventBus.getDefault();

    /**
     * Fills the shared fields from the application singleton before running actionHandler, so the
     * handler and every callback it starts can use them. Any exception the handler throws is
     * logged and not rethrown, so the receiver returns normally.
     */
    private void initializeSettings(Context context, final IActionHandler actionHandler) {

        logger = BaseApplication.getInstance().getLogger();
        cryptLib = new CryptLib();
        DatabaseApplicationSetting databaseApplicationSetting = BaseApplication.getInstance().getDataBaseHelper().getDatabaseApplicationSetting();
        // The data conceal key from the database setting must be applied before any request is
        // built with this cryptLib.
        cryptLib.setDataConcealKey(databaseApplicationSetting.getDataConcealer());
        retryPolicy = BaseApplication.getInstance().getDefaultRetryPolicy();
        preferences = BaseApplication.getInstance().getDataBaseHelper().getPreferences();
        applicationSettings = BaseApplication.getInstance().getApplicationSettings();

        try {
            actionHandler.handle();
        } catch (Exception ex) {
            logger.log(ex);
        }
    }

    /**
     * Does all its work inside initializeSettings, so the fields are set before the action is
     * read. Boot completion starts the alarm service with alarm_type 0. Other actions select a
     * case through alarmType.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        Helpers.logDebug("onReceive");

        initializeSettings(context, new IActionHandler() {
            @Override
            public void handle() {
                String action = intent.getAction();

                try {
                    Helpers.logDebug(action);
                    int alarmType = BroadcastConstants.BroadcastType.NONE;

                    // A null action throws here. The outer catch then logs it.
                    if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                        new IntentServiceBuilder.Builder().serviceClass(TrainReporterAlarmService.class).put("alarm_type", 0).build().start();
                    } else {
                        // Only this action reads the "type" extra. Any other non-boot action keeps
                        // alarmType at NONE and reaches the default branch.
                        if (action.equalsIgnoreCase("com.renlatro.trainreporter.actions")) {
                            alarmType = intent.getExtras().getInt("type");
                        }
                        switch (alarmType) {
                            case BroadcastConstants.BroadcastType.PNRStatusNotify:
                                // When offline, a flag is saved instead of running the check. The
                                // default branch looks at this flag and runs the check once a
                                // broadcast arrives while the device is online.
                                if (!Common.IsOnline(context)) {
                                    Helpers.saveBooleanAsPreference("TrainReporterApplicationFile", "IsScheduledOnNetworkAvailable", true);
                                } else {
                                    notifyPNRStatus(context);
                                }
                                break;
                            case BroadcastConstants.BroadcastType.REMINDERALERT:
                                // The one-element array lets the background doTask hand the loaded
                                // reminder to onCompleted, because the anonymous class can only
                                // capture effectively final locals.
                                final Reminder[] reminder = new Reminder[1];
                                TaskHelper.runLongTask(new ILongTask() {
                                    @Override
                                    public void doTask() {
                                        int reminderId = intent.getExtras().getInt("id");
                                        reminder[0] = null;
                                        // An id of zero or less skips the lookup, and so does a
                                        // missing extra, which Bundle.getInt returns as 0. The
                                        // reminder then stays null and nothing is shown.
                                        if (reminderId > 0) {
                                            reminder[0] = BaseApplication.getInstance().getDataBaseHelper().getReminder(reminderId);
                                        }
                                    }

                                    @Override
                                    public void onCompleted() {
                                        try {
                                            if (reminder[0] != null) {

                                                Helpers.logDebug("Booking reminder is being shown. " + reminder[0].toJson());

                                                Helpers.scheduleLocalNotification(android.R.attr.id, "Booking reminder", reminder[0].getText(), null);

                                                // An alarm reminder opens ReminderActivity with its
                                                // id and is kept. A plain reminder is deleted once
                                                // notified, and a ReminderShownEvent is posted on
                                                // the default EventBus.
                                                if (reminder[0].isAlarm()) {
                                                    Intent i = new Intent(context, ReminderActivity.class);
                                                    // FLAG_ACTIVITY_NEW_TASK is needed because the
                                                    // activity is started from the application context,
                                                    // not from an activity.
                                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    i.putExtra("reminderId", reminder[0].getId());
                                                    BaseApplication.getInstance().startActivity(i);
                                                } else {
                                                    BaseApplication.getInstance().getDataBaseHelper().deleteReminder(reminder[0]);
                                                    bus.post(new ReminderShownEvent("shown"));
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Helpers.logDebug(ex);
                                            logger.log(ex);
                                        }

                                    }
                                });
                                break;

                            case BroadcastConstants.BroadcastType.JOURNEY_WISH:
                                showJourneyNotification();
                                break;

                            default:
                                // Runs only when the device is online and the deferred flag was
                                // set earlier. notifyPNRStatus clears the flag again, so one
                                // deferred check runs per offline period.
                                if (Common.IsOnline(context) && Helpers.getBooleanAsPreference("TrainReporterApplicationFile", "IsScheduledOnNetworkAvailable", false)) {
                                    notifyPNRStatus(context);
                                }
                                break;
                        }
                    }
                } catch (Exception ex) {
                    logger.log(ex);
                }
            }
        });
    }

    /**
     * Scans the stored PNRs in the background for one whose boarding date is today. On the main
     * callback it shows a notification whose action opens HomeFragmentActivity with that PNR under
     * "pnrToOrderFood". The saved PNR status URL preference is cleared first.
     */
    public void showJourneyNotification() {
        final PNRStatusData[] pnrStatusData = new PNRStatusData[1];
        Helpers.saveStringAsPreference("TrainReporterApplicationFile", "PREFS_PNR_STATUS_URL", "");
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                pnrStatusData[0] = null;
                try {
                    Helpers.logDebug("Journey Wish");
                    String currentDate = DateTimeUtils.getCurrentDateAsString();
                    List<PNRStatusData> list = BaseApplication.getInstance().getDataBaseHelper().getAllPNRDetail();
                    for (PNRStatusData pnrStatusDataDb : list) {
                        // Spaces are stripped before parsing. A row whose date equals the
                        // localized "not available" text has no usable date and is skipped.
                        String date = pnrStatusDataDb.BoardingDate.replaceAll(" ", "");
                        Helpers.logDebug(date);
                        if (date.equals(BaseApplication.getInstance().getString(R.string.ga_text_na))) continue;
                        Helpers.logDebug("Date is not default");
                        // The first test drops dates before yesterday, and the equality test keeps
                        // only today's date. For example, a boarding date of today passes both
                        // tests, while tomorrow passes only the first. The first row that passes
                        // both wins.
                        if (DateTimeUtils.getDate(date).isAfter(new DateTime().minusDays(1))) {
                            Helpers.logDebug(date);
                            Helpers.logDebug(currentDate);
                            if (DateTimeUtils.getDate(date).isEqual(DateTimeUtils.getDate(currentDate))) {
                                pnrStatusData[0] = pnrStatusDataDb;
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    Helpers.logDebug(ex);
                    BaseApplication.getInstance().getLogger().log(ex);
                }
            }

            @Override
            public void onCompleted() {
                try {
                    if (pnrStatusData[0] != null) {
                        Context context = BaseApplication.getInstance();
                        Intent intent = new Intent(BaseApplication.getInstance(), HomeFragmentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("pnrToOrderFood", pnrStatusData[0].PNRNumber);
                        intent.putExtras(bundle);
                        // SINGLE_TOP together with CLEAR_TOP reuses an existing
                        // HomeFragmentActivity and clears the activities above it, instead of
                        // stacking a new instance.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Request code 1 with FLAG_UPDATE_CURRENT means a later journey
                        // notification replaces the extras of the earlier pending intent.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_dinner, FontUtils.getLocaleString(R.string.ga_action_order_food, "ga_action_order_food"), pendingIntent).build();
                        // Uses notification id 1, the same id as notifyStatusChange, so either
                        // notification replaces the other. The format arguments are the boarding
                        // point, the reserved-up-to station and the train name, in that order.
                        Helpers.scheduleLocalNotification(1, context.getString(R.string.app_name), String.format(FontUtils.getLocaleString(R.string.ga_message_journey_wish, "ga_message_journey_wish"), pnrStatusData[0].BoardingPoint, pnrStatusData[0].ReservedUpTo, pnrStatusData[0].TrainName), null, action);
                    }
                } catch (Exception ex) {
                    Helpers.logDebug(ex);
                    BaseApplication.getInstance().getLogger().log(ex);
                }
            }
        });
    }

    /**
     * Starts a fresh check run. It resets the change flag and the change map, clears the
     * deferred-on-network flag and loads the scheduled PNRs. A null or empty list ends the run
     * with no requests. Depending on isParseOnServer, the PNRs go to the backend in slices, or
     * each one is fetched on the device through processPnr.
     */
    private void notifyPNRStatus(final Context context) {

        Helpers.logDebug("notifyPNRStatus");
        pnrStatusChanged = false;
        if (pnrChangeMap != null) {
            pnrChangeMap.clear();
            pnrChangeMap = null;
        }
        pnrChangeMap = new HashMap<>();
        Helpers.saveBooleanAsPreference("TrainReporterApplicationFile", "IsScheduledOnNetworkAvailable", false);

        ArrayList<String> list = BaseApplication.getInstance().getDataBaseHelper().getScheduledPNRs();
        if (list != null && list.size() > 0) {
            // Every PNR starts as "0". This way notifyStatusChange lists only the PNRs that
            // changeNotify later marked "1".
            lastScheduledPnr = list.get(list.size() - 1);
            for (String pnrNumber : list) {
                pnrChangeMap.put(pnrNumber, "0");
            }
            if (BaseApplication.getInstance().getApplicationSettings().isParseOnServer()) {
                // Each slice from Helpers.slice(list, 4) is posted as one request through
                // getStatus.
                for (List s : Helpers.slice(list, 4)) {
                    getStatus(context, new ArrayList<String>(s));
                }
            } else {
                Helpers.logDebug("Came here1");
                for (String pnrNumber : list) {
                    processPnr(context, pnrNumber, new IPnrStatusHandler() {
                                @Override
                                public void onSuccess(BaseObject baseObject) {
                                    PNRStatusResponse pnrStatusResponse = (PNRStatusResponse) baseObject;
                                    if (pnrStatusResponse.IsSuccess) {
                                        // changePnrStatusAndNotify returns true only for the last
                                        // scheduled PNR, whether or not that PNR changed. So this
                                        // email goes out at most for that one result, and its
                                        // payload holds only that PNR's details.
                                        if (changePnrStatusAndNotify(pnrStatusResponse, context)) {
                                            if (preferences.isSendEmail()) {
                                                SendEmailPayLoad sendEmailPayLoad = new SendEmailPayLoad();
                                                sendEmailPayLoad.NotifyEmail = preferences.getEmailId();
                                                sendEmailPayLoad.IsSendEmail = preferences.isSendEmail();
                                                sendEmailPayLoad.PnrDetail = pnrStatusResponse.Data;
                                                // The email request uses the shared cryptLib and
                                                // retry policy. Its response is only logged, and its
                                                // errors are ignored.
                                                BaseHttpRequest request = new BaseHttpRequest(context, RequestParam.NONE, RequestMethod.POST, "https://www.backend.example/trainreporter/SendNotificationEmail", true, logger, cryptLib, false, retryPolicy, "TrainReporterLogCategory");
                                                request.AddPostParam("data", sendEmailPayLoad, true);
                                                try {
                                                    request.Execute(new IAsyncCallback() {
                                                        @Override
                                                        public void onComplete(BackendResponse response) {
                                                            Helpers.logDebug(response.getRawData());
                                                        }

                                                        @Override
                                                        public void onError(ErrorData errorData) {
                                                        }
                                                    }, false, BaseApplication.getInstance().getRequestQueue());
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    logger.log(ex);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(ErrorData errorData) {

                                }
                            }

                    );
                }
            }
        }
    }

    /**
     * Fetches one PNR by one of three paths chosen by the settings: a JSON API call, a
     * cookie-based fetch through StatusHelper, or a two-step HTML scrape. The API and HTML paths
     * write pnrNumber into Data before calling onSuccess.
     */
    public void processPnr(final Context context, final String pnrNumber, final IPnrStatusHandler statusHandler) {

        final PNRData pnrData = new PNRData();
        pnrData.PNRNumber = pnrNumber;

        if (BaseApplication.getInstance().getApplicationSettings().isUsePNRStatusApi()) {
            if (!BaseApplication.getInstance().getApplicationSettings().isUsePNRStatusApiWithCookies()) {
                try {
                    // The {pnr} placeholder in the configured API URL is replaced with the PNR
                    // number. The response is read as JSON.
                    currentRequest = new BaseHttpRequest(context, RequestParam.NONE, RequestMethod.GET, BaseApplication.getInstance().getTrainReporterServerUrls().getPnrStatusApiUrl().replace("{pnr}", pnrData.PNRNumber), true, logger, cryptLib, false, retryPolicy, BaseHttpRequest.JSON_REQUEST, "TrainReporterLogCategory");
                    currentRequest.Execute(new IAsyncCallback() {
                        @Override
                        public void onComplete(BackendResponse response) {
                            try {
                                PnrStatusApiResponse apiResponse = response.getTypedObject(PnrStatusApiResponse.class);
                                // A null parse result calls neither handler method. A thrown
                                // exception is logged, and the handler is not told either.
                                if (apiResponse != null) {
                                    PNRStatusResponse pnrStatusResponse = apiResponse.convert();
                                    if (pnrStatusResponse.IsSuccess) {
                                        pnrStatusResponse.Data.PNRNumber = pnrNumber;
                                        statusHandler.onSuccess(pnrStatusResponse);
                                    } else {
                                        ErrorData errorData = new ErrorData();
                                        errorData.setErrorType(ErrorType.Specific);
                                        errorData.setMessage(pnrStatusResponse.ErrorMessage);
                                        statusHandler.onError(errorData);
                                    }
                                }
                            } catch (Exception ex) {
                                logger.log(ex);
                            }
                        }

                        @Override
                        public void onError(ErrorData errorData) {
                            statusHandler.onError(errorData);
                        }
                    }, false, BaseApplication.getInstance().getRequestQueue());
                } catch (Exception ex) {
                    logger.log(ex);
                }
            } else {
                // Cookie path: StatusHelper.fetchPnrStatus runs off the main thread. The event it
                // returns decides between onError and onSuccess.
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
                            statusHandler.onSuccess(event.getStatusResponse());
                        }
                    }
                });
            }
        } else {
            // HTML path, first step. A POST to the status URL, parsed by PnrStatusUrlParser,
            // yields in its Data a second URL that serves the actual status page.
            currentRequest = new BaseHttpRequest(context, RequestParam.NONE, RequestMethod.POST, BaseApplication.getInstance().getTrainReporterServerUrls().getPnrStatusUrl(), true, logger, cryptLib, false, retryPolicy, BaseHttpRequest.STRING_REQUEST, "TrainReporterLogCategory");
            currentRequest.setHtmlParser(new PnrStatusUrlParser());
            Helpers.addRequestParams(currentRequest, 9, pnrData);
            try {
                IAsyncCallback asyncCallback = new IAsyncCallback() {
                    @Override
                    public void onComplete(BackendResponse response) {

                        BaseObject baseObject = null;
                        if (response.getTypedObject() != null) {
                            baseObject = (PnrStatusUrlResponse) response.getTypedObject();
                        }
                        if (baseObject != null) {
                            PnrStatusUrlResponse pnrStatusUrlResponse = (PnrStatusUrlResponse) baseObject;
                            if (pnrStatusUrlResponse.IsSuccess) {
                                // Second step. The URL from the first response becomes the target
                                // of a new POST, parsed by PnrStatusParser, and this request
                                // replaces currentRequest.
                                currentRequest = new BaseHttpRequest(context, RequestParam.NONE, RequestMethod.POST, pnrStatusUrlResponse.Data, true, logger, cryptLib, false, retryPolicy, BaseHttpRequest.STRING_REQUEST, "TrainReporterLogCategory");
                                currentRequest.setHtmlParser(new PnrStatusParser());
                                Helpers.addRequestParams(currentRequest, 10, pnrData);
                                // With notifyOnError set to false, errors of the second request
                                // are passed on to statusHandler.onError.
                                IAsyncCallback asyncCallback = getAsyncCallback(false, pnrNumber, statusHandler);
                                currentRequest.Execute(asyncCallback, false, BaseApplication.getInstance().getRequestQueue());
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorData error) {
                    }
                };
                currentRequest.Execute(asyncCallback, false, BaseApplication.getInstance().getRequestQueue());
            } catch (Exception ex) {
                logger.log(ex);
            }
        }
    }

    /**
     * Builds the callback for the HTML status page. It takes the object from the HTML parser when
     * one exists, and otherwise deserializes the response as PNRStatusResponse. It writes
     * pnrNumber into Data and calls onSuccess. Errors reach the handler only when notifyOnError is
     * false.
     */
    private IAsyncCallback getAsyncCallback(final boolean notifyOnError, final String pnrNumber, final IPnrStatusHandler statusHandler) {
        return new IAsyncCallback() {
            @Override
            public void onComplete(BackendResponse response) {
                if (response != null) {
                    try {
                        BaseObject baseObject = null;
                        if (response.getTypedObject() != null) {
                            baseObject = response.getTypedObject();
                        } else {
                            try {
                                baseObject = response.getTypedObject(PNRStatusResponse.class);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        if (baseObject != null) {
                            PNRStatusResponse pnrStatusResponse = (PNRStatusResponse) baseObject;
                            pnrStatusResponse.Data.PNRNumber = pnrNumber;
                            statusHandler.onSuccess(pnrStatusResponse);
                        }
                    } catch (Exception ex) {
                        logger.log(ex);
                    }
                }
            }

            @Override
            public void onError(ErrorData errorData) {
                if (!notifyOnError) {
                    statusHandler.onError(errorData);
                }
            }
        };
    }

    /**
     * Posts one batch of PNR numbers, with the user's email address and email preference, to the
     * backend. Each status in a successful reply goes through changePnrStatusAndNotify. The
     * boolean it returns is ignored here, so this path never sends the device-side email.
     */
    private void getStatus(final Context context, ArrayList<String> pnrList) {

        AutoNotifyPNRData pnrData = new AutoNotifyPNRData();
        pnrData.PNRNumbers = pnrList;
        pnrData.NotifyEmail = preferences.getEmailId();
        pnrData.IsSendEmail = preferences.isSendEmail();

        BaseHttpRequest request = new BaseHttpRequest(context, RequestParam.NONE, RequestMethod.POST, "https://www.backend.example/trainreporter/AutoNotifyPNRStatus", true, logger, cryptLib, false, retryPolicy, "TrainReporterLogCategory");
        request.AddPostParam("data", pnrData, true);

        try {
            request.Execute(new IAsyncCallback() {
                @Override
                public void onComplete(BackendResponse response) {
                    if (response != null) {
                        PNRStatusAutoNotifyResponse pnrAutoNotifyStatusResponse = null;
                        try {
                            Helpers.logDebug("Notified");
                            pnrAutoNotifyStatusResponse = response.getTypedObject(PNRStatusAutoNotifyResponse.class);
                        } catch (ClassNotFoundException e) {
                            logger.log(e);
                            e.printStackTrace();
                        }
                        // Statuses are handled in the order returned. Only the entry matching
                        // lastScheduledPnr calls notifyStatusChange, while earlier entries are
                        // only compared, marked and saved.
                        if (pnrAutoNotifyStatusResponse != null && pnrAutoNotifyStatusResponse.IsSuccess) {
                            for (PNRStatusResponse status : pnrAutoNotifyStatusResponse.Data.AutoNotifyResponse) {
                                changePnrStatusAndNotify(status, context);
                            }
                        }
                    }
                }

                @Override
                public void onError(ErrorData errorData) {

                }
            }, false, BaseApplication.getInstance().getRequestQueue());
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(ex);
        }
    }

    /**
     * Compares a successful result with the stored record. It counts as changed when the
     * chart-prepared flag differs, or when any passenger's current status differs, ignoring case.
     * For example, "WL 5" against "RAC 2" counts as a change, but "cnf" against "CNF" does not. It
     * marks changes, always saves the fetched data, and for the last scheduled PNR calls
     * notifyStatusChange and returns true. An unsuccessful result returns false and leaves
     * everything unchanged.
     */
    private boolean changePnrStatusAndNotify(PNRStatusResponse pnrStatusResponse, Context context) {
        if (pnrStatusResponse.IsSuccess) {
            PNRStatusData pnrStatusDataDb = BaseApplication.getInstance().getDataBaseHelper().getPNRDetail(pnrStatusResponse.Data.PNRNumber);
            boolean status = false;
            // With no stored record there is nothing to compare, so status stays false. The
            // fetched data is still saved below.
            if (pnrStatusDataDb != null) {
                if (pnrStatusDataDb.IsChartPrepared != pnrStatusResponse.Data.IsChartPrepared) {
                    pnrStatusChanged = true;
                    status = true;
                }
                // Passengers are matched by index over the stored count. The fetched list
                // therefore needs at least as many entries, or get(i) throws.
                for (int i = 0; i < pnrStatusDataDb.Passengers.size(); i++) {
                    if (!pnrStatusDataDb.Passengers.get(i).CurrentStatus.equalsIgnoreCase(pnrStatusResponse.Data.Passengers.get(i).CurrentStatus)) {
                        pnrStatusChanged = true;
                        status = true;
                        break;
                    }
                }
            }
            if (status) pnrChangeMap.put(pnrStatusDataDb.PNRNumber, "1");

            BaseApplication.getInstance().getDataBaseHelper().updatePNRDetail(pnrStatusResponse.Data);

            // Runs once the last scheduled PNR is handled, whether or not that PNR changed, so the
            // summary covers all changes marked so far in this run.
            if (lastScheduledPnr.equalsIgnoreCase(pnrStatusResponse.Data.PNRNumber)) {
                notifyStatusChange(context);
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing unless some PNR changed in this run and notifications are enabled. Otherwise it
     * collects the keys marked "1" and shows one notification with id 1 listing them.
     */
    private void notifyStatusChange(Context context) {
        if (pnrStatusChanged) {
            if (!preferences.isEnableNotification()) {
                return;
            }
            try {
                ArrayList<String> pnrStatusChangedList = new ArrayList<>();
                for (Map.Entry<String, String> entry : pnrChangeMap.entrySet()) {
                    // For example, a map of {A:"1", B:"0", C:"1"} yields A and C, in HashMap
                    // iteration order.
                    if (entry.getValue().equalsIgnoreCase("1")) {
                        pnrStatusChangedList.add(entry.getKey());
                    }
                }
                Helpers.logDebug(Json.serialize(pnrStatusChangedList));
                if (pnrStatusChangedList.size() > 0) {
                    Helpers.scheduleLocalNotification(1, context.getString(R.string.app_name), FontUtils.getLocaleString(R.string.ga_message_pnr_status_changed, "ga_message_pnr_status_changed"), pnrStatusChangedList);
                }
            } catch (Exception ex) {
                logger.log(ex);
            }
        }
    }
}
