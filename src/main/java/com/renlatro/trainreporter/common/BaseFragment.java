/*
 * Serves as the shared base for the app's screens, bundling what each screen fragment needs:
 * progress dialogs, snackbar and toast-style notices, runtime permission flows for SMS and
 * storage, date and time pickers, floating action buttons, navigation between fragments,
 * analytics, and thin wrappers around the app database. The host activity captured in onAttach is
 * the hub most helpers go through, and many of them return quietly once it is null or finishing.
 * Train schedules are resolved through a chain: the local database first, then either a scripted
 * session against the enquiry site with up to five attempts, or a single request with one optional
 * fallback to the enquiry page. Results are stored back, and on the single-request path unknown
 * trains are uploaded. Background work follows the ILongTask pattern, where doTask fills
 * one-element arrays or fields that onCompleted then reads.
 */
package com.renlatro.trainreporter.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.renlatro.common.asynctasks.LongTaskHandler;
import com.renlatro.common.controls.MaterialTransparentProgressDialog;
import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.entities.ErrorType;
import com.renlatro.common.helpers.Common;
import com.renlatro.common.helpers.DateTimeUtils;
import com.renlatro.common.helpers.Json;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.common.webrequesthandler.BackendResponse;
import com.renlatro.common.webrequesthandler.BaseHttpRequest;
import com.renlatro.common.webrequesthandler.IAsyncCallback;
import com.renlatro.common.webrequesthandler.RequestMethod;
import com.renlatro.common.webrequesthandler.RequestParam;
import com.renlatro.common.webrequesthandler.StringRequest;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.AppHelpers;
import com.renlatro.trainreporter.Utils.ColorHelper;
import com.renlatro.trainreporter.Utils.ConcealHelper;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.IntentServiceBuilder;
import com.renlatro.trainreporter.Utils.SnackBarNotification;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.activities.HomeFragmentActivity;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.entities.AnalyticsBundleBuilder;
import com.renlatro.trainreporter.entities.DatabaseApplicationSetting;
import com.renlatro.trainreporter.entities.EmailContent;
import com.renlatro.trainreporter.entities.FloatingButtonContainer;
import com.renlatro.trainreporter.entities.LiveStationDetail;
import com.renlatro.trainreporter.entities.LocaleSetting;
import com.renlatro.trainreporter.entities.MasterStation;
import com.renlatro.trainreporter.entities.MasterTrain;
import com.renlatro.trainreporter.entities.PNRStatusData;
import com.renlatro.trainreporter.entities.Reminder;
import com.renlatro.trainreporter.entities.TrainBetweenStationDetail;
import com.renlatro.trainreporter.entities.TrainSchedule;
import com.renlatro.trainreporter.events.PermissionGrantedEvent;
import com.renlatro.trainreporter.fragments.HomeFragment;
import com.renlatro.trainreporter.fragments.LiveStationsFragment;
import com.renlatro.trainreporter.fragments.OptionsFragment;
import com.renlatro.trainreporter.fragments.PNRStatus1;
import com.renlatro.trainreporter.fragments.PNRStatus2;
import com.renlatro.trainreporter.fragments.TrainBetweenStationsFragment;
import com.renlatro.trainreporter.fragments.TrainBookingRemindersFragment;
import com.renlatro.trainreporter.fragments.TrainFareFragment;
import com.renlatro.trainreporter.fragments.TrainScheduleFragment;
import com.renlatro.trainreporter.fragments.TrainSchedulesFragment;
import com.renlatro.trainreporter.fragments.TrainSeatCalculateFragment;
import com.renlatro.trainreporter.fragments.TrainSeatFragment;
import com.renlatro.trainreporter.fragments.TrainSeatMapFragment;
import com.renlatro.trainreporter.fragments.TrainStatusFragment;
import com.renlatro.trainreporter.htmlparsers.TrainScheduleFromEnquiryParser;
import com.renlatro.trainreporter.htmlparsers.TrainScheduleFromIndianRailParser;
import com.renlatro.trainreporter.interfaces.IBackPressButtonHandler;
import com.renlatro.trainreporter.interfaces.IOptionSelectListener;
import com.renlatro.trainreporter.interfaces.ITrainSchedule;
import com.renlatro.trainreporter.payloads.TrainScheduleData;
import com.renlatro.trainreporter.payloads.TrainSeatAvailabilityData;
import com.renlatro.trainreporter.payloads.UploadMasterTrainData;
import com.renlatro.trainreporter.responses.LiveStationResponse;
import com.renlatro.trainreporter.responses.Response;
import com.renlatro.trainreporter.responses.TrainBetweenStationResponse;
import com.renlatro.trainreporter.responses.TrainScheduleResponse;
import com.renlatro.trainreporter.services.SmsParsingService;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.joda.time.DateTime;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import org.greenrobot.eventbus.EventBus;
import android.support.v4.content.ContextCompat;

/**
 * Implements IBackPressButtonHandler by forwarding to the iBackPressButtonHandler field, so
 * whoever sets that field decides what a Back press does for this screen.
 */
public class BaseFragment extends Fragment implements IBackPressButtonHandler {

    /**
     * Root of the mobile enquiry site used by the scripted schedule session. Page names such as
     * SearchFutureTrain and FutureTrain are appended to it, and it is also sent as the referrer on
     * every request of that session.
     */
    public static final String BASE_URL = "https://enquiry.indianrail.gov.in/mntes/";
    public static final String URL_NTES = "https://enquiry.indianrail.gov.in/ntes/NTES";
    /**
     * displayType values for showDatePicker. DISPLAY_DATE parses the field text with
     * DateTimeUtils.getDate and DISPLAY_DATETIME with getDateTime; any other value leaves the
     * passed initial date in place.
     */
    public static final int DISPLAY_DATE = 0;
    public static final int DISPLAY_DATETIME = 2;
    /**
     * Request codes passed to requestPermissions by readSMS, callSMS and sharePermissions.
     * onRequestPermissionsResult switches on them, so each must stay distinct and tied to its own
     * flow.
     */
    public final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_READ_SMS = 122;
    public final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_SMS = 123;
    public final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_SHARE = 124;
    /**
     * Host activity, set in onAttach and cleared in onDetach. Most helpers check it for null or
     * isFinishing before touching the UI. Some, such as getCurrentLocale, closeFloatingAction and
     * onResume, dereference it directly and so need the fragment to be attached.
     */
    public BaseActivity mActivity;
    /**
     * Trains gathered by the latest startMasterTrainUploader run. doTask replaces it and
     * onCompleted uploads it, so the field is shared by every run started from this fragment.
     */
    ArrayList<MasterTrain> masterTrains;
    /**
     * PNR text that onRequestPermissionsResult hands to callSMS after SEND_SMS is granted. Callers
     * must store the number here before calling callSMS, because the permission callback never
     * sees the original argument.
     */
    public String smsText = null;
    public IOptionSelectListener optionSelectListener;
    /**
     * Numeric screen id that drives showOrderFoodButton, showFloatingButton and sendTrack. It
     * stays 0 until setFragmentType is called.
     */
    private int fragmentType;
    private int navigationId;
    public IBackPressButtonHandler icallActionOnBackButton;
    /**
     * Target of handleBackButton; when it is null, handleBackButton does nothing.
     */
    public IBackPressButtonHandler iBackPressButtonHandler;
    /**
     * Click handler that showFloatingButton attaches to the visible floating buttons. Without it,
     * showFloatingButton returns before showing anything.
     */
    public View.OnClickListener onClickListener;
    /**
     * Optional root views that hideSoftKeyboard hands focus to after clearing it from the current
     * input.
     */
    public LinearLayout rootLinearLayout;
    public RelativeLayout rootRelativeLayout;
    /**
     * Created lazily by setProgressDialog and then reused. It is made non-cancelable, so the user
     * cannot close it and code must call dismissProgressDialog.
     */
    MaterialTransparentProgressDialog progressDialog;
    /**
     * Default EventBus instance. The permission flows post PermissionGrantedEvent to it so other
     * components learn whether access was granted or refused.
     */
    public EventBus bus = EventBus.getDefault();
    /**
     * Icon that showFloatingButton puts on the sub-action tagged 1 when fragmentType is 7; null
     * keeps that button's current icon.
     */
    public MaterialIcons customIconIdForFloatSubAction;
    /**
     * Set from the database by the schedule loaders. In getAsyncCallback, a null value after the
     * lookup means the train is not stored locally, and that triggers an upload.
     */
    private MasterTrain masterTrain;
    /**
     * Form field name and value scraped by getCookiesAndSecrets and sent by addSecrets.
     * isValidSecret checks them between those two steps.
     */
    private String secretName = null;
    private String secretValue = null;
    /**
     * Session cookies for the enquiry site. getTrainScheduleV2 creates a fresh map, and
     * getCookiesAndSecrets clears and refills it on each attempt, so getCookiesAndSecrets must not
     * run before the map exists.
     */
    public Map<String, String> cookies;
    /**
     * DateUtils flags for showing a date together with its weekday, with every part abbreviated.
     */
    public static int mDateFlags = DateUtils.FORMAT_SHOW_DATE
            | DateUtils.FORMAT_SHOW_WEEKDAY
            | DateUtils.FORMAT_ABBREV_ALL;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseActivity; many helpers here call
        // BaseActivity methods through this field.
        mActivity = (BaseActivity) context;
    }


    /**
     * Builds the progress dialog once, with colour and theme taken from the host activity. It does
     * nothing when a dialog already exists or the fragment is detached, so the dialog stays bound
     * to the activity it was first built with.
     */
    public void setProgressDialog() {
        if (this.progressDialog == null && this.mActivity != null) {
            this.progressDialog = new MaterialTransparentProgressDialog(this.mActivity, mActivity.getProgressViewColor(), mActivity.getProgressDialogThemeId());
            this.progressDialog.setCancelable(false);
        }
    }


    public int getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    /**
     * Overload taking the helper explicitly, used inside startMasterTrainUploader's task.
     */
    private void addTrain(DataBaseHelper dataBaseHelper, MasterTrain masterTrain) {
        dataBaseHelper.addTrain(masterTrain);
    }

    /**
     * Records trains not yet in the local database and uploads them. The argument may be a
     * LiveStationResponse, a TrainBetweenStationResponse or a single MasterTrain; any other type
     * fails the cast below and is only logged. doTask writes to the database and fills
     * masterTrains, and onCompleted posts that list only when it is non-empty.
     */
    public void startMasterTrainUploader(final BaseObject object) {
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                try {
                    // A fresh list per run, so onCompleted uploads only what this run found.
                    masterTrains = new ArrayList<>();
                    DataBaseHelper dataBaseHelper = BaseApplication.getInstance().getDataBaseHelper();

                    if (object instanceof LiveStationResponse) {
                        for (LiveStationDetail data : ((LiveStationResponse) object).Data) {
                            // Trains already stored are skipped. Numbers are trimmed first, so a
                            // padded value such as " 12345 " matches a stored "12345".
                            MasterTrain masterTrain = dataBaseHelper.getTrain(data.TrainNumber.trim());

                            if (masterTrain == null) {
                                masterTrain = new MasterTrain();
                                masterTrain.Number = data.TrainNumber.trim();
                                masterTrain.Name = data.TrainName.trim();
                                // Station codes are resolved to names through the station table; a
                                // code missing from the table leaves From or To empty.
                                MasterStation fromStation = dataBaseHelper.getStation(data.From);
                                if (fromStation != null)
                                    masterTrain.From = fromStation.Name;
                                MasterStation toStation = dataBaseHelper.getStation(data.To);
                                if (toStation != null)
                                    masterTrain.To = toStation.Name;

                                // Only trains whose two ends both resolved are stored and
                                // uploaded. For example, a known origin with an unknown
                                // destination drops the train entirely.
                                if (!TextUtils.isEmpty(masterTrain.From) && !TextUtils.isEmpty(masterTrain.To)) {
                                    masterTrains.add(masterTrain);
                                    addTrain(dataBaseHelper, masterTrain);
                                }
                            }
                        }
                    } else if (object instanceof TrainBetweenStationResponse) {
                        // Same flow as for live stations, except the ends come from Origin and
                        // Destination.
                        for (TrainBetweenStationDetail data : ((TrainBetweenStationResponse) object).Data) {
                            MasterTrain masterTrain = dataBaseHelper.getTrain(data.TrainNumber.trim());

                            if (masterTrain == null) {
                                masterTrain = new MasterTrain();
                                masterTrain.Number = data.TrainNumber.trim();
                                masterTrain.Name = data.TrainName.trim();
                                MasterStation fromStation = dataBaseHelper.getStation(data.Origin);
                                if (fromStation != null)
                                    masterTrain.From = fromStation.Name;
                                MasterStation toStation = dataBaseHelper.getStation(data.Destination);
                                if (toStation != null)
                                    masterTrain.To = toStation.Name;

                                if (!TextUtils.isEmpty(masterTrain.From) && !TextUtils.isEmpty(masterTrain.To)) {
                                    masterTrains.add(masterTrain);
                                    addTrain(dataBaseHelper, masterTrain);
                                }
                            }
                        }
                    } else {
                        // Any other object is treated as one MasterTrain and is stored and
                        // uploaded without checking for an existing row.
                        MasterTrain masterTrain = (MasterTrain) object;
                        masterTrains.add(masterTrain);
                        addTrain(dataBaseHelper, masterTrain);
                    }
                } catch (Exception ex) {
                    // The object's text is logged before the exception so the failing input can be
                    // traced. Trains added before the failure stay in the list and in the
                    // database.
                    BaseApplication.getInstance().getLogger().log(object.toString());
                    BaseApplication.getInstance().getLogger().log(ex);
                }
            }

            @Override
            public void onCompleted() {
                if (masterTrains != null && masterTrains.size() > 0) {
                    // Wraps the new trains and the app's version code into one payload, sent under
                    // the post parameter "data".
                    final UploadMasterTrainData uploadMasterTrainData = new UploadMasterTrainData();
                    uploadMasterTrainData.Trains = masterTrains;
                    uploadMasterTrainData.ApplicationVersion = BaseApplication.getInstance().getVersionCode();

                    BaseHttpRequest request = new BaseHttpRequest(mActivity, RequestParam.NONE, RequestMethod.POST, "http://www.railhelper.example/trainreporter/UploadMasterTrains", true);
                    logDebug(uploadMasterTrainData);
                    request.AddPostParam("data", uploadMasterTrainData, true);
                    try {
                        request.Execute(new IAsyncCallback() {
                            @Override
                            public void onComplete(BackendResponse backendResponse) {
                                try {
                                    Response response = backendResponse.getTypedObject(Response.class);
                                    // A reply with IsSuccess false is logged along with the list
                                    // that was sent. The local rows inserted in doTask stay in
                                    // place either way.
                                    if (!response.IsSuccess) {
                                        logMessage(masterTrains.toString());
                                        logException(new Exception("Error occurred while uploading trains"));
                                    }
                                } catch (Exception ex) {
                                    logException(ex);
                                }
                            }

                            @Override
                            public void onError(ErrorData errorData) {
                                // Transport errors are only logged; the user sees nothing.
                                logMessage(errorData.toString());
                            }
                        }, false, BaseApplication.getInstance().getRequestQueue());
                    } catch (Exception ex) {
                        logException(ex);
                    }
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the null checks in the helpers stop late callbacks from touching an activity
        // that is gone.
        mActivity = null;
    }

    /**
     * Both of these delegate to the host activity and throw when the fragment is detached.
     */
    public LocaleSetting getCurrentLocale() {
        return mActivity.getCurrentLocale();
    }


    public String staticAssetRootPath() {
        return mActivity.staticAssetRootPath();
    }


    /**
     * Returns a listener that hides the floating menu as soon as the list moves and brings the
     * buttons back once scrolling stops.
     */
    public RecyclerView.OnScrollListener getScrollBehavior() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any vertical movement, up or down, hides the menu; purely horizontal scrolling
                // (dy 0) leaves it alone.
                if (dy > 0 || dy < 0) {
                    hideFloatingAction();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Passing false means types 11 and 12 also get their buttons, since
                    // showFloatingButton shows those only when showByDefault is false.
                    showFloatingButton(false);

                    showOrderFoodButton();
                }

                super.onScrollStateChanged(recyclerView, newState);
            }
        };
    }

    /**
     * 7, 3 and 9 are the ids this class passes to loadFragment for PNRStatus2, TrainStatusFragment
     * and the schedule fragments. On those screens the order-food button is made visible again
     * without animation.
     */
    public void showOrderFoodButton() {
        if (this.fragmentType == 7
                || this.fragmentType == 3
                || this.fragmentType == 9) {

            mActivity.changeVisibilityOfOrderFood(View.VISIBLE, false);
        }
    }

    /**
     * Slides the floating menu and the single floating button sideways by a fraction of the app
     * width. With a width of 1080 and translation 0.5 both move 540 pixels; 0 puts them back. An
     * open menu is closed without animation first, and a hidden single button is left where it is.
     */
    public void translateFloatingButton(float translation) {
        try {
            FloatingActionMenu menu = mActivity.getCurrentActiveMenu();
            if (menu != null) {
                if (menu.isOpened()) {
                    menu.close(false);
                }
                menu.setTranslationX(BaseApplication.getInstance().getWidth() * translation);

            }

            FloatingActionButton floatingActionButton = mActivity.getFloatingActionButton();
            if (floatingActionButton != null) {
                if (!floatingActionButton.isHidden()) {
                    floatingActionButton.setTranslationX(BaseApplication.getInstance().getWidth() * translation);
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }


    public int getNavigationId() {
        return navigationId;
    }

    public void setNavigationId(int navigationId) {
        this.navigationId = navigationId;
    }


    /**
     * Does nothing once the activity is gone or finishing, and nothing when no dialog is showing.
     */
    public void dismissProgressDialog() {
        if (mActivity == null || mActivity.isFinishing())
            return;

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    /**
     * Hides the soft keyboard whenever a suggestion is picked or a spinner item is selected.
     * autoCompleteTextViews must not be null, while spinners may be. Both listeners replace any
     * listener already set on those views, and Android also fires onItemSelected for a spinner's
     * initial selection.
     */
    public void setKeyBoardHideListeners(final AutoCompleteTextView[] autoCompleteTextViews, final Spinner[] spinners) {
        final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKeyboard();
            }
        };

        final AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        for (AutoCompleteTextView autoCompleteTextView : autoCompleteTextViews) {
            autoCompleteTextView.setOnItemClickListener(onItemClickListener);
        }

        if (spinners != null) {
            for (Spinner spinner : spinners) {
                spinner.setOnItemSelectedListener(onItemSelectedListener);
            }
        }
    }

    /**
     * Loads a banner into the view's R.id.adView only when ReleaseConstants.showAds() allows ads;
     * layouts without that view are skipped silently.
     */
    public void setNativeAdd(View view) {
        if (ReleaseConstants.showAds()) {
            AdView adView = (AdView) view.findViewById(R.id.adView);
            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Same as logDebug(String); both names call Helpers.logDebug.
     */
    public void LogDebug(String text) {
        Helpers.logDebug(text);
    }

    /**
     * Uses the locale's RetryUrl as the retry target. When detached it passes null instead of
     * reading the locale, and the two-argument form then returns at once.
     */
    public void handleError(ErrorData errorData) {
        handleError(errorData, mActivity == null ? null : getCurrentLocale().RetryUrl);
    }

    /**
     * Shows an error snackbar, or hands the error to the activity when its type is DoNotHandle. A
     * null errorData is treated as Generic, which shows the localized generic message and ignores
     * any message text.
     */
    public void handleError(ErrorData errorData, final String retryUrl) {
        if (errorData == null) {
            errorData = new ErrorData();
            errorData.setErrorType(ErrorType.Generic);
        }

        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        if (errorData.getErrorType() != ErrorType.DoNotHandle) {
            String genericMessage = FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error");

            // Any non-Generic type, such as Specific, shows errorData.getMessage(); Generic shows
            // the generic text.
            SnackBarNotification.Builder builder = new SnackBarNotification.Builder()
                    .backgroundColor(ColorHelper.getInstance().getRed())
                    .text(errorData.getErrorType() != ErrorType.Generic ? errorData.getMessage() : genericMessage)
                    .view(mActivity.getCoordinatorLayout())
                    .length(Snackbar.LENGTH_LONG);

            // The Retry action appears only when the error asks for the web browser. Tapping it
            // opens retryUrl through startActivityFromURL, which checks the network first.
            if (errorData.isShowWebBrowser()) {
                builder.actionText(FontUtils.getLocaleString(R.string.ga_action_retry, "ga_action_retry"))
                        .onClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivityFromURL(retryUrl);
                            }
                        });
            }

            SnackBarNotification snackBarNotification = builder.build();
            // Stored on the activity, where the next line reads it back to set a 3000 ms duration
            // in place of LENGTH_LONG.
            mActivity.setSnackbar(snackBarNotification.snackbar());

            mActivity.getSnackbar().setDuration(3000);
            snackBarNotification.show();

        } else {
            // DoNotHandle errors skip the snackbar and go to the activity's own handleError.
            mActivity.handleError(errorData);
        }
    }


    /**
     * Logging goes through the activity, so messages and exceptions are dropped while the fragment
     * is detached or its activity is finishing.
     */
    public void logMessage(String message) {
        if (mActivity == null || mActivity.isFinishing())
            return;
        mActivity.logMessage(message);
    }

    public void logException(Exception ex) {
        if (mActivity == null || mActivity.isFinishing())
            return;
        mActivity.logException(ex);
    }

    /**
     * Writes the exception to the debug log before passing it, with its request, to the activity.
     */
    public void logException(BaseHttpRequest request, Exception ex) {
        if (mActivity == null || mActivity.isFinishing())
            return;

        logDebug(ex);

        mActivity.logException(request, ex);
    }


    /**
     * Serializes the object with Json before logging, so large payloads produce long log lines.
     */
    public void logDebug(Object object) {
        Helpers.logDebug(Json.serialize(object));
    }

    public void logDebug(String text) {
        Helpers.logDebug(text);
    }

    public void logDebug(Exception ex) {
        Helpers.logDebug(ex);
    }


    /**
     * Adds permission to permissionsList when it is not yet granted. Returns false only for a
     * missing permission whose rationale flag is off, which on Android is the case before the
     * first request and after the user chose not to be asked again; callers then name it in their
     * message. Returns true when the permission is granted, when the flag is on, or when the
     * fragment is detached, in which case nothing is added.
     */
    public boolean addPermission(List<String> permissionsList, String permission) {
        if (mActivity == null || mActivity.isFinishing())
            return true;

        if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Both buttons use localized labels; a null listener lets that button simply close the dialog.
     */
    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(FontUtils.getLocaleString(R.string.ga_action_ok, "ga_action_ok"), okListener)
                .setNegativeButton(FontUtils.getLocaleString(R.string.ga_action_cancel, "ga_action_cancel"), cancelListener)
                .create()
                .show();
    }

    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        showMessageOKCancel(message, okListener, null);
    }


    /**
     * Explains a refused permission and offers the app's settings page. Cancel posts
     * PermissionGrantedEvent(false), so a listener waiting on any of the permission flows hears
     * the refusal here too.
     */
    public void promptSettings(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(FontUtils.getLocaleString(R.string.ga_action_go_to_settings, "ga_action_go_to_settings"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        launchApplicationPermissions();
                    }
                });

        builder.setNegativeButton(FontUtils.getLocaleString(R.string.ga_action_cancel, "ga_action_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                bus.post(new PermissionGrantedEvent(false));
            }
        });
        builder.show();
    }

    public void launchApplicationPermissions() {
        try {
            // Opens this app's details page in system settings, where permissions can be switched
            // on; FLAG_ACTIVITY_NEW_TASK starts it as a separate task. If no activity can handle
            // it, the exception is caught and an error notice is shown.
            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mActivity.getPackageName()));
            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settingsIntent);
        } catch (Exception ex) {
            logException(ex);
            showError(FontUtils.getLocaleString(R.string.ga_message_error_setting_permissions, "ga_message_error_setting_permissions"));
        }
    }

    /**
     * Sends "PNR " followed by the number as one text message to the fixed destination below,
     * using the default SmsManager; for example "1234567890" gives "PNR 1234567890". No sent or
     * delivery intents are given, so only exceptions thrown by the call are seen; they are logged
     * and shown as the generic error.
     */
    protected void sendSMS(String pnrNumber) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            String smsDestinationNumber = "54959";
            String smsText = "PNR " + pnrNumber;

            smsManager.sendTextMessage(smsDestinationNumber, null, smsText, null, null);
        } catch (Exception ex) {
            logDebug(ex);
            logException(ex);
            showError(FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error"));
        }
    }

    /**
     * Handles the results of the three permission flows. Each map first marks every required
     * permission as granted and then takes the actual result for those that were requested, so a
     * permission left out of the request because it was already granted still counts. If only
     * RECEIVE_SMS was requested and granted, READ_PHONE_STATE and READ_SMS keep their preset
     * GRANTED and readSMS runs again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // All three SMS-reading permissions are needed; otherwise the user is sent to
            // promptSettings.
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_READ_SMS: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                    readSMS();
                } else {
                    promptSettings(FontUtils.getLocaleString(R.string.ga_action_grant_permissions, "ga_action_grant_permissions"),
                            FontUtils.getLocaleString(R.string.ga_message_grant_permission_read_sms, "ga_message_grant_permission_read_sms"));
                }
            }
            break;
            // On success, callSMS is retried with the smsText field, not with any value from the
            // original call.
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_SMS: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
                    callSMS(smsText);
                } else {
                    promptSettings(FontUtils.getLocaleString(R.string.ga_action_grant_permissions, "ga_action_grant_permissions"),
                            FontUtils.getLocaleString(R.string.ga_message_grant_send_sms, "ga_message_grant_send_sms"));

                }
            }
            break;
            // A grant is announced on the bus rather than acted on here, so whoever asked for
            // storage access continues when PermissionGrantedEvent(true) arrives.
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_SHARE: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    bus.post(new PermissionGrantedEvent(true));
                } else {
                    promptSettings(FontUtils.getLocaleString(R.string.ga_action_grant_permissions, "ga_action_grant_permissions"),
                            FontUtils.getLocaleString(R.string.ga_message_grant_external_storage, "ga_message_grant_external_storage"));
                }
            }
            break;
            // Codes from other flows get the default handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks for READ_SMS, RECEIVE_SMS and READ_PHONE_STATE, then starts SmsParsingService behind a
     * progress dialog. If any permission is missing, it either shows a message naming the ones
     * addPermission reported and requests them on OK, or requests at once. The result comes back
     * through onRequestPermissionsResult, which calls readSMS again.
     */
    public void readSMS() {
        List<String> permissionsList = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();

        if (!addPermission(permissionsList, Manifest.permission.READ_SMS))
            permissionsNeeded.add(FontUtils.getLocaleString(R.string.ga_permission_read_sms, "ga_permission_read_sms"));

        if (!addPermission(permissionsList, Manifest.permission.RECEIVE_SMS))
            permissionsNeeded.add(FontUtils.getLocaleString(R.string.ga_ga_permission_receive_sms, "ga_ga_permission_receive_sms"));

        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add(FontUtils.getLocaleString(R.string.ga_permission_read_phone_state, "ga_permission_read_phone_state"));

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = FontUtils.getLocaleString(R.string.ga_message_grant_access, "ga_message_grant_access") + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_READ_SMS);
                            }
                        });
                return;
            }

            // With no names to explain, the system dialog is shown directly for every missing
            // permission.
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_READ_SMS);
            return;
        }
        // When Common.isSimAvailable reports no SIM, a warning is shown and nothing is started.
        boolean isSimAvailable = Common.isSimAvailable(BaseApplication.getInstance());
        if (!isSimAvailable) {
            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_sim_not_available, "ga_message_error_sim_not_available"));
            return;
        }
        // The dialog is not dismissed here; it stays up after the service is started.
        setProgressDialog();
        showProgressDialog();
        new IntentServiceBuilder.Builder().serviceClass(SmsParsingService.class).build().start();
    }


    /**
     * Sends a PNR enquiry by text message after checking SEND_SMS and READ_PHONE_STATE, a SIM and
     * the input. The parameter is the PNR number, not a phone number, and it must be exactly 10
     * characters, so "123456789" is rejected with a warning. When permissions are missing, the
     * retry after the grant uses the smsText field.
     */
    public void callSMS(String number) {
        List<String> permissionsList = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();

        if (!addPermission(permissionsList, Manifest.permission.SEND_SMS))
            permissionsNeeded.add(FontUtils.getLocaleString(R.string.ga_permission_send_sms, "ga_permission_send_sms"));

        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add(FontUtils.getLocaleString(R.string.ga_permission_read_phone_state, "ga_permission_read_phone_state"));

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = FontUtils.getLocaleString(R.string.ga_message_grant_access, "ga_message_grant_access") + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_SMS);
                            }
                        });
                return;
            }

            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_SMS);
            return;
        }
        boolean isSimAvailable = Common.isSimAvailable(BaseApplication.getInstance());
        if (!isSimAvailable) {
            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_sim_not_available, "ga_message_error_sim_not_available"));
            return;
        }

        // The length check counts characters, not digits, so spaces or dashes count toward the 10.
        if (TextUtils.isEmpty(number) || number.equalsIgnoreCase("") || number.length() != 10) {
            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_10_digit_pnr, "ga_message_error_enter_10_digit_pnr"));
            return;
        }
        hideSoftKeyboard();
        // Goes through sentPNRMessageIntent, which is public and overridable, rather than calling
        // sendSMS directly.
        sentPNRMessageIntent(number);
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts a
     * request and returns false, and the outcome arrives later as a PermissionGrantedEvent: true
     * from onRequestPermissionsResult, false when the user cancels the explanation or the settings
     * prompt.
     */
    public boolean sharePermissions() {
        List<String> permissionsList = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();

        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add(FontUtils.getLocaleString(R.string.ga_permission_write_to_external_storage, "ga_permission_write_to_external_storage"));

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = FontUtils.getLocaleString(R.string.ga_message_grant_access, "ga_message_grant_access") + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_SHARE);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bus.post(new PermissionGrantedEvent(false));
                            }
                        });
                return false;
            }

            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_SHARE);
            return false;
        }

        return true;
    }

    public void sentPNRMessageIntent(String pnrNumber) {
        sendSMS(pnrNumber);
    }

    /**
     * Copies data as plain text under the fixed label "label" and shows message as an info notice;
     * this is skipped while detached or finishing.
     */
    public void sendDataToClipBoard(String data, String message) {
        if (mActivity == null || mActivity.isFinishing())
            return;

        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", data);
        clipboard.setPrimaryClip(clip);
        showCustomToast(message, 0);
    }


    /**
     * Notice levels: info uses type 0, warning 1 and error 2, all routed through showCustomToast;
     * dismiss is passed on to the activity's notification.
     */
    public void showInfo(String text) {
        showInfo(text, true);
    }

    public void showInfo(String text, boolean dismiss) {
        showCustomToast(text, dismiss, 0);
    }

    public void showWarning(String text) {
        showWarning(text, true);
    }

    public void showWarning(String text, boolean dismiss) {
        showCustomToast(text, dismiss, 1);
    }

    public void showError(String text) {
        showError(text, true);
    }

    public void showError(String text, boolean dismiss) {
        showCustomToast(text, dismiss, 2);
    }


    private void showCustomToast(String text, int type) {
        showCustomToast(text, true, type);
    }

    /**
     * Shows the notice through the activity while the app is visible. Otherwise it stores the text
     * and type on BaseApplication instead of showing them. Empty text or a detached fragment shows
     * nothing.
     */
    private void showCustomToast(String text, boolean dismiss, int type) {

        if (mActivity == null || TextUtils.isEmpty(text)) {
            return;
        }

        if (BaseApplication.isActivityVisible()) {
            mActivity.showTrainReporterNotification(text, dismiss, type);
        } else {
            BaseApplication.setAvailableToastMessage(text);
            BaseApplication.getInstance().setAvailableToastType(type);
        }
    }



    /**
     * Shows a notice and then, only if the app is visible, runs delayedAction 1500 ms later; when
     * the app is not visible the action never runs. new Handler() binds to the calling thread's
     * Looper, so this must be called on a thread that has one, such as the main thread.
     */
    public void showCustomToast(final String text, final IDelayedAction delayedAction, int type) {
        try {
            showCustomToast(text, true, type);
            if (BaseApplication.isActivityVisible()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delayedAction.action();
                    }
                }, 1500);
            }
        } catch (Exception ex) {
            BaseApplication.getInstance().getLogger().log(ex);
        }
    }

    /**
     * The database wrappers from here on each forward one call to the DataBaseHelper obtained from
     * BaseApplication, on the calling thread. Callers in this class invoke them from
     * ILongTask.doTask.
     */
    public void insertPNRDetail(PNRStatusData data) {
        BaseApplication.getInstance().getDataBaseHelper().insertPNRDetail(data);
    }

    public void updatePNRDetail(PNRStatusData data) {
        BaseApplication.getInstance().getDataBaseHelper().updatePNRDetail(data);
    }

    public void deletePNRDetail(PNRStatusData data) {
        BaseApplication.getInstance().getDataBaseHelper().deletePNRDetail(data);
    }

    public PNRStatusData getPNRDetail(String number) {
        return BaseApplication.getInstance().getDataBaseHelper().getPNRDetail(number);
    }

    public ArrayList<PNRStatusData> getAllPNRDetail() {
        return BaseApplication.getInstance().getDataBaseHelper().getAllPNRDetail();
    }

    public ArrayList<MasterTrain> getTrains(final String text) {
        return BaseApplication.getInstance().getDataBaseHelper().getTrains(text);
    }

    public ArrayList<MasterStation> getStations(final String text) {
        return BaseApplication.getInstance().getDataBaseHelper().getStations(text);
    }


    public void insertTrainSchedule(TrainSchedule trainSchedule) {
        BaseApplication.getInstance().getDataBaseHelper().insertTrainSchedule(trainSchedule);
    }

    public void deleteTrainSchedule(TrainSchedule trainSchedule) {
        BaseApplication.getInstance().getDataBaseHelper().deleteTrainSchedule(trainSchedule);
    }

    public TrainSchedule getTrainSchedule(String number) {
        return BaseApplication.getInstance().getDataBaseHelper().getTrainSchedule(number);
    }

    public ArrayList<TrainSchedule> getAllTrainSchedules() {
        return BaseApplication.getInstance().getDataBaseHelper().getAllTrainSchedules();
    }

    public MasterStation getStation(String code) {
        return BaseApplication.getInstance().getDataBaseHelper().getStation(code);
    }


    public void insertReminder(Reminder reminder) {
        BaseApplication.getInstance().getDataBaseHelper().insertReminder(reminder);
    }

    public void updateReminder(Reminder reminder) {
        BaseApplication.getInstance().getDataBaseHelper().updateReminder(reminder);
    }


    public Reminder getLastReminder() {
        return BaseApplication.getInstance().getDataBaseHelper().getLastReminder();
    }

    public Reminder getReminder(int id) {
        return BaseApplication.getInstance().getDataBaseHelper().getReminder(id);
    }

    public ArrayList<Reminder> getAllReminders() {
        return BaseApplication.getInstance().getDataBaseHelper().getAllReminders();
    }

    public MasterTrain getTrain(String number) {
        return BaseApplication.getInstance().getDataBaseHelper().getTrain(number);
    }

    public void addTrain(MasterTrain masterTrain) {
        BaseApplication.getInstance().getDataBaseHelper().addTrain(masterTrain);
    }


    /**
     * Hides the soft keyboard for whichever view has focus and clears that focus, then gives focus
     * to the root layouts if they are set. The roots give the cleared focus an explicit target
     * instead of leaving Android to place it.
     */
    public void hideSoftKeyboard() {
        if (mActivity == null || mActivity.isFinishing())
            return;

        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            view.clearFocus();
        }

        if (rootLinearLayout != null) {
            rootLinearLayout.requestFocus();
        }

        // When both roots are set and can take focus, the relative layout is requested last and so
        // ends up holding it.
        if (rootRelativeLayout != null) {
            rootRelativeLayout.requestFocus();
        }
    }


    /**
     * Adds a tap-to-clear icon at the right end of the field and, when checkOnComplete is set,
     * calls listener once the text reaches requiredLength. The text watcher is added, not
     * replaced, so calling this twice on one field stacks watchers.
     */
    public void setClearButtonForAutoCompleteTextView(final AutoCompleteTextView autoCompleteTextView, final boolean checkOnComplete, final ITextChanged listener, final int requiredLength) {
        try {
            final Drawable clearIcon = FontIconHelper.getFontDrawable(mActivity, MaterialIcons.md_cancel, R.color.black);
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

            // The field starts without the icon; the text watcher adds it after the first change
            // that leaves text behind.
            autoCompleteTextView.setCompoundDrawables(null, null, "".equals("") ? null : clearIcon, null);

            autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index 2 is the right-hand compound drawable; with no icon showing, the touch
                    // passes straight through.
                    if (autoCompleteTextView.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    // A release counts as a tap on the icon when it lands within the icon's width
                    // inside the right padding. With width 400, right padding 16 and an icon 48
                    // wide, any x above 336 clears the text. Returning false still lets the field
                    // handle the touch as usual.
                    if (event.getX() > autoCompleteTextView.getWidth() - autoCompleteTextView.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                        autoCompleteTextView.setText("");
                        autoCompleteTextView.setCompoundDrawables(null, null, null, null);
                    }
                    return false;
                }
            });


            autoCompleteTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows the icon only while the field has text.
                    autoCompleteTextView.setCompoundDrawables(null, null, autoCompleteTextView.getText().toString().equals("") ? null : clearIcon, null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Helpers.getNumeric is applied before counting. The listener fires on every
                    // change whose result has exactly requiredLength characters, not only the
                    // first such change.
                    if (checkOnComplete && Helpers.getNumeric(s.toString()).length() == requiredLength) {
                        if (listener != null) {
                            listener.onTextChangedComplete();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Opens PNRStatus2 for a PNR that is stored locally, together with its scheduled flag. The
     * bundle carries the passed object serialized to JSON, not the stored copy; the stored copy
     * only confirms the PNR exists. Unknown PNRs and null input do nothing.
     */
    public void showPNRDetails(final PNRStatusData currentPNRStatusData) {

        if (currentPNRStatusData == null) {
            return;
        }

        // One-element arrays let the anonymous task write results that onCompleted then reads,
        // since captured locals must be effectively final.
        final PNRStatusData[] pnrStatusData = new PNRStatusData[1];
        final boolean[] isScheduled = new boolean[1];

        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                pnrStatusData[0] = getPNRDetail(currentPNRStatusData.PNRNumber);
                if (pnrStatusData[0] != null) {
                    isScheduled[0] = BaseApplication.getInstance().getDataBaseHelper().isPNRScheduled(currentPNRStatusData.PNRNumber);
                }
            }

            @Override
            public void onCompleted() {
                if (pnrStatusData[0] == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("currentPNR", Json.serialize(currentPNRStatusData));
                bundle.putBoolean("isScheduled", isScheduled[0]);

                // 7 is the fragment id this class uses for PNRStatus2.
                loadFragment(new PNRStatus2(), 7, bundle);
            }
        });
    }

    /**
     * Packs the trip fields into a bundle for the fare and seat screens, or returns null when any
     * of the four text fields is empty. Spinner selections are not checked and are cast to String,
     * so both spinners need String adapters.
     */
    public Bundle setDetailBundleForFairAndSeatFragments(final EditText from, final EditText to, final EditText trainNumber, final EditText date, final Spinner trainClass, final Spinner quota) {
        if (isInputValid(from, to, trainNumber, date)) {
            Bundle bundle = new Bundle();
            bundle.putString("trainNumber", trainNumber.getText().toString());
            bundle.putString("from", from.getText().toString());
            bundle.putString("to", to.getText().toString());
            bundle.putString("trainClass", (String) trainClass.getSelectedItem());
            bundle.putString("date", date.getText().toString());
            bundle.putString("quota", (String) quota.getSelectedItem());

            LogDebug(bundle.toString());

            return bundle;
        }
        return null;
    }

    /**
     * Restores the fields saved by setDetailBundleForFairAndSeatFragments from this fragment's
     * arguments. Spinner positions are found by value through the adapters, so the adapters must
     * hold the same strings that were saved. Returns false, changing nothing, when there are no
     * arguments.
     */
    public boolean setDetailsFromBundleForFairAndSeatFragments(final EditText from, final EditText to,
                                                               final EditText trainNumber, final EditText date,
                                                               final Spinner trainClass, final Spinner quota,
                                                               final ArrayAdapter<String> adapterClass, final ArrayAdapter<String> adapterQuota) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            trainNumber.setText(bundle.getString("trainNumber"));
            from.setText(bundle.getString("from"));
            to.setText(bundle.getString("to"));
            date.setText(bundle.getString("date"));

            int position = adapterClass.getPosition(bundle.getString("trainClass"));
            trainClass.setSelection(position);

            position = adapterQuota.getPosition(bundle.getString("quota"));
            quota.setSelection(position);

            return true;
        }
        return false;
    }

    /**
     * True when all four fields have text; whitespace alone counts as text.
     */
    public boolean isInputValid(final EditText from, final EditText to, final EditText trainNumber, final EditText date) {
        return !TextUtils.isEmpty(from.getText().toString()) &&
                !TextUtils.isEmpty(to.getText().toString()) &&
                !TextUtils.isEmpty(trainNumber.getText().toString()) &&
                !TextUtils.isEmpty(date.getText().toString());

    }

    /**
     * Builds the seat-availability request, or returns null when isInputValid fails. Station and
     * train fields keep only the part before the first dash, trimmed: "ABC - Some Station" gives
     * "ABC" and "12345-Some Express" gives "12345". The date text is split on dashes, its first
     * part becoming Day and its second Month, so it must contain at least one dash. Class and
     * quota labels are turned into codes by BaseApplication.
     */
    public TrainSeatAvailabilityData getTrainSeatAvailabilityData(final EditText from, final EditText to, final EditText trainNumber, final EditText date, final Spinner trainClass, final Spinner quota) {
        if (isInputValid(from, to, trainNumber, date)) {

            String from_code = from.getText().toString().split("-")[0].trim();
            String to_code = to.getText().toString().split("-")[0].trim();
            String[] dateParts = date.getText().toString().split("-");
            String trainClassCode = BaseApplication.getInstance().getClassCode((String) trainClass.getSelectedItem());
            TrainSeatAvailabilityData trainSeatAvailabilityData = new TrainSeatAvailabilityData();
            trainSeatAvailabilityData.SourceStation = from_code;
            trainSeatAvailabilityData.DestinationStation = to_code;
            trainSeatAvailabilityData.date = date.getText().toString();
            trainSeatAvailabilityData.Class = trainClassCode;
            trainSeatAvailabilityData.Day = dateParts[0].trim();
            trainSeatAvailabilityData.Month = dateParts[1].trim();
            trainSeatAvailabilityData.TrainNumber = trainNumber.getText().toString().split("-")[0].trim();
            trainSeatAvailabilityData.Quota = BaseApplication.getInstance().getQuotaCode((String) quota.getSelectedItem());
            return trainSeatAvailabilityData;


        }
        return null;
    }


    /**
     * Navigates through the home activity held by BaseApplication rather than through mActivity,
     * so it also works after this fragment is detached. If that activity is null or finishing,
     * nothing happens.
     */
    public void loadFragment(BaseFragment fragment, int fragmentId, Bundle bundle) {
        if (BaseApplication.getInstance().getHomeActivity() == null || BaseApplication.getInstance().getHomeActivity().isFinishing())
            return;

        Helpers.loadFragment(BaseApplication.getInstance().getHomeActivity().getSupportFragmentManager(), BaseApplication.getInstance().getHomeActivity(), fragment, fragmentId, bundle);
    }

    public void loadFragment(BaseFragment fragment, int fragmentId, Bundle bundle, boolean addToBackStack) {
        if (BaseApplication.getInstance().getHomeActivity() == null || BaseApplication.getInstance().getHomeActivity().isFinishing())
            return;

        Helpers.loadFragment(BaseApplication.getInstance().getHomeActivity().getSupportFragmentManager(), BaseApplication.getInstance().getHomeActivity(), fragment, fragmentId, bundle, addToBackStack);
    }


    @Override
    public void handleBackButton() {
        if (iBackPressButtonHandler != null) {
            iBackPressButtonHandler.handleBackButton();
        }
    }

    /**
     * Shows OptionsFragment as a dialog, passing options and the caller's hashCode under
     * "position". Any dialog already shown under the "option_dialog" tag is removed in the same
     * transaction, so only one stays open. optionSelectListener is passed in its current state, so
     * setOptionSelectListener must run first.
     */
    public void showOptionsDialog(int hashCode, final int options) {
        Bundle bundle = new Bundle();
        bundle.putInt("options", options);
        bundle.putInt("position", hashCode);

        OptionsFragment mOptionsFragment = new OptionsFragment();
        mOptionsFragment.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        OptionsFragment previousFragment = (OptionsFragment) fm.findFragmentByTag("option_dialog");
        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
        }

        mOptionsFragment.setOptionSelectListener(optionSelectListener);
        mOptionsFragment.show(fragmentTransaction, "option_dialog");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host is a HomeFragmentActivity; any other host fails this cast. Imported
        // file content waiting on the activity is processed on every resume until
        // loadFragmentBasedOnData clears it.
        HomeFragmentActivity activity = (HomeFragmentActivity) mActivity;
        if (!TextUtils.isEmpty(activity.getImportedFileContent())) {
            loadFragmentBasedOnData(activity.getImportedFileContent());
        }


    }

    /**
     * Makes the field open a date picker instead of accepting typing, both on a click and when the
     * field gains focus. displayType picks how the field's current text is parsed back into the
     * starting date.
     */
    public void setDateDialogOnEditText(final EditText editText, final DatePickerDialog.OnDateSetListener setListener, final DialogInterface.OnDismissListener dismissListener, final DateTime initialStartDate, final DateTime minDate, final DateTime maxDate, final int displayType) {

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                showDatePicker(editText, setListener, dismissListener, initialStartDate, minDate, maxDate, displayType);
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideSoftKeyboard();
                    showDatePicker(editText, setListener, dismissListener, initialStartDate, minDate, maxDate, displayType);
                }
            }
        });
    }

    /**
     * The field's current text, when there is any, replaces initialDate; empty text keeps the date
     * that was passed in. Any picker already shown under the "datePicker" tag is dismissed before
     * the new one is shown.
     */
    private void showDatePicker(EditText editText, final DatePickerDialog.OnDateSetListener setListener, DialogInterface.OnDismissListener dismissListener, DateTime initialDate, DateTime minDate, DateTime maxDate, final int displayType) {

        String text = editText.getText().toString();
        LogDebug("DateTime text " + text);


        if (!TextUtils.isEmpty(text)) {
            switch (displayType) {

                case DISPLAY_DATE:
                    initialDate = DateTimeUtils.getDate(text);
                    break;
                case DISPLAY_DATETIME:
                    initialDate = DateTimeUtils.getDateTime(text);
                    break;

            }
        }

        // Shown through the child fragment manager, so the picker belongs to this fragment.
        DialogFragment mDatePickerFragment = DatePickerFragment.newInstance(setListener, dismissListener, initialDate, minDate, maxDate);
        DialogFragment prev = (DialogFragment) getChildFragmentManager().findFragmentByTag("datePicker");
        if (prev != null) {
            prev.dismiss();
        }

        mDatePickerFragment.show(getChildFragmentManager(), "datePicker");
    }


    public void setTimeDialogOnEditText(final EditText editText, final TimePickerDialog.OnTimeSetListener setListener, final DialogInterface.OnDismissListener dismissListener, final DateTime initialStartDate) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                showTimePicker(editText, setListener, dismissListener, initialStartDate);
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideSoftKeyboard();
                    showTimePicker(editText, setListener, dismissListener, initialStartDate);
                }
            }
        });
    }

    /**
     * Date picker dialog whose dates travel in the arguments bundle. The listeners are held in
     * static fields, so the latest newInstance call decides the listeners of any instance,
     * including one recreated by the system.
     */
    public static class DatePickerFragment extends DialogFragment {

        private static DatePickerDialog.OnDateSetListener mSetListener;
        private static DialogInterface.OnDismissListener mDismissListener;

        public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener setListener, DialogInterface.OnDismissListener dismissListener, DateTime initialDate, DateTime minDate, DateTime maxDate) {
            DatePickerFragment frag = new DatePickerFragment();
            mSetListener = setListener;
            mDismissListener = dismissListener;
            Bundle args = new Bundle();
            args.putSerializable("initialDate", initialDate);
            args.putSerializable("minDate", minDate);
            args.putSerializable("maxDate", maxDate);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // minDate and maxDate may be null; initialDate must not be, because its millis are
            // read below.
            DateTime minDate = (DateTime) getArguments().getSerializable("minDate");
            DateTime maxDate = (DateTime) getArguments().getSerializable("maxDate");
            DateTime initialDate = (DateTime) getArguments().getSerializable("initialDate");


            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(initialDate.getMillis());

            int year = mCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, and DatePickerDialog takes the same zero-based month,
            // so the value is passed unchanged.
            int month = mCalendar.get(Calendar.MONTH);
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), mSetListener, year, month, day);

            dialog.setOnDismissListener(mDismissListener);

            // When the range is inverted, the maximum is dropped and only the minimum applies,
            // which leaves later dates unbounded.
            if (minDate != null && maxDate != null) {
                if (minDate.isAfter(maxDate))
                    maxDate = null;
            }

            if (minDate != null) {
                dialog.getDatePicker().setMinDate(minDate.getMillis());
            }

            if (maxDate != null) {
                dialog.getDatePicker().setMaxDate(maxDate.getMillis());
            }

            return dialog;
        }
    }

    /**
     * Time picker dialog built like DatePickerFragment, with the listeners in static fields and
     * the starting hour and minute in the arguments.
     */
    public static class TimePickerFragment extends DialogFragment {

        private static TimePickerDialog.OnTimeSetListener mSetListener;
        private static DialogInterface.OnDismissListener mDismissListener;

        public static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener setListener, DialogInterface.OnDismissListener dismissListener, DateTime initialTime) {
            TimePickerFragment frag = new TimePickerFragment();
            mSetListener = setListener;
            mDismissListener = dismissListener;
            Bundle args = new Bundle();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(initialTime.getMillis());
            // HOUR_OF_DAY gives 0 to 23, the range TimePickerDialog expects even though it shows a
            // 12-hour clock.
            args.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
            args.putInt("minute", calendar.get(Calendar.MINUTE));
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int hour = getArguments().getInt("hour");
            int minute = getArguments().getInt("minute");

            // false selects the 12-hour AM/PM display.
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), mSetListener, hour, minute,
                    false);

            dialog.setOnDismissListener(mDismissListener);

            return dialog;
        }
    }

    private void showTimePicker(EditText editText, TimePickerDialog.OnTimeSetListener setListener, DialogInterface.OnDismissListener dismissListener, DateTime initialTime) {
        LogDebug("DateTime text " + editText.getText().toString());

        DialogFragment mTimePickerFragment = TimePickerFragment.newInstance(setListener, dismissListener, initialTime);
        // The time picker uses the "datePicker" tag too, so opening either kind of picker
        // dismisses one of the other kind that is still showing.
        DialogFragment prev = (DialogFragment) getChildFragmentManager().findFragmentByTag("datePicker");
        if (prev != null) {
            prev.dismiss();
        }

        mTimePickerFragment.show(getChildFragmentManager(), "datePicker");
    }


    /**
     * Imports shared content. It decrypts the text with the activity's crypt library, reads it as
     * EmailContent and, depending on its type, stores a PNR or a train schedule and then opens it.
     * The pending content is cleared on the activity right after it parses, so the next onResume
     * does not import it again. When decryption or parsing throws, the exception is caught and the
     * content stays pending.
     */
    private void loadFragmentBasedOnData(final String importedFileContent) {
        try {
            if (!TextUtils.isEmpty(importedFileContent)) {
                final EmailContent mEmailContent;
                try {
                    mEmailContent = Json.deSerialize(mActivity.getCryptLib().decrypt(importedFileContent), EmailContent.class);
                    final DataBaseHelper dataBaseHelper = BaseApplication.getInstance().getDataBaseHelper();
                    ((HomeFragmentActivity) mActivity).setImportedFileContent("");
                    final PNRStatusData[] currentPNRStatusData = {null};
                    final TrainSchedule[] trainSchedule = {null};

                    // 0: PNR status, 1: train schedule
                    switch (mEmailContent.getEmailContentType()) {
                        // Type values other than 0 and 1 leave both holders null, so nothing is
                        // stored or shown.
                        case 0: {
                            currentPNRStatusData[0] = Json.deSerialize(mEmailContent.getContent(), PNRStatusData.class);
                        }
                        break;
                        case 1: {
                            trainSchedule[0] = Json.deSerialize(mEmailContent.getContent(), TrainSchedule.class);
                        }
                        break;
                    }

                    TaskHelper.runLongTask(new ILongTask() {
                        @Override
                        public void doTask() {
                            switch (mEmailContent.getEmailContentType()) {
                                case 0: {
                                    // PNR records are upserted: inserted when the number is new,
                                    // otherwise written over the stored row.
                                    PNRStatusData existingData = currentPNRStatusData[0] != null ? dataBaseHelper.getPNRDetail(currentPNRStatusData[0].PNRNumber) : null;
                                    if (existingData == null) {
                                        dataBaseHelper.insertPNRDetail(currentPNRStatusData[0]);
                                    } else {
                                        dataBaseHelper.updatePNRDetail(currentPNRStatusData[0]);
                                    }
                                }
                                break;

                                case 1: {
                                    // A schedule is inserted only when its train number is not
                                    // stored yet; an existing schedule is kept unchanged.
                                    TrainSchedule mTrainSchedule = trainSchedule[0] != null ? dataBaseHelper.getTrainSchedule(trainSchedule[0].TrainNo) : null;
                                    if (mTrainSchedule == null)
                                        dataBaseHelper.insertTrainSchedule(trainSchedule[0]);
                                }
                                break;
                            }
                        }

                        @Override
                        public void onCompleted() {
                            switch (mEmailContent.getEmailContentType()) {
                                case 0: {
                                    // showPNRDetails reads the database again, so the record saved
                                    // in doTask is found and PNRStatus2 opens.
                                    showPNRDetails(currentPNRStatusData[0]);
                                }
                                break;

                                case 1: {
                                    if (trainSchedule[0] != null) {
                                        // Non-digits are stripped from the train number before the
                                        // lookup, so "12345 Express" becomes "12345".
                                        showTrainSchedule(trainSchedule[0].TrainNo.replaceAll("[^0-9]", ""), new ITrainSchedule() {
                                            @Override
                                            public void onSuccess(BaseObject object) {
                                                loadTrainScheduleFragment(((TrainSchedule) object).TrainNo);
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                        }
                    });
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            logException(ex);
            logDebug(ex);
        }
    }

    /**
     * Finds a schedule and hands it to listener: from the local database when it is stored,
     * otherwise from the network. The isUseV2 setting decides which network path runs. An empty
     * number shows the generic error and is logged instead.
     */
    public void showTrainSchedule(final String trainNumber, final ITrainSchedule listener) {
        if (TextUtils.isEmpty(trainNumber)) {
            showError(FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error"));
            logMessage("Error occurred while retrieving train " + trainNumber);
            logException(new Exception("Train number is empty."));
            return;
        }

        final TrainSchedule[] trainSchedule = new TrainSchedule[1];
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                trainSchedule[0] = getTrainSchedule(trainNumber);

            }

            @Override
            public void onCompleted() {
                Helpers.logDebug("showTrainSchedule is called");
                if (trainSchedule[0] == null) {
                    if (BaseApplication.getInstance().getApplicationSettings().isUseV2()) {
                        getTrainScheduleV2(trainNumber, new ErrorData(), listener);
                    } else {
                        trainScheduleV1(trainNumber, listener);
                    }
                } else {
                    // A cached schedule skips the network and the analytics events entirely.
                    listener.onSuccess(trainSchedule[0]);
                }
            }
        });

    }

    /**
     * Single-request path. When parsing happens on the server, the payload goes to the server's
     * schedule endpoint as "data"; otherwise the page is fetched from the configured URL as a
     * string and parsed locally with TrainScheduleFromIndianRailParser. Either way the callback is
     * built with retryWithEnquiry true, which allows one fallback to the enquiry page.
     */
    private void trainScheduleV1(String trainNumber, ITrainSchedule listener) {
        TrainScheduleData trainScheduleData = new TrainScheduleData();
        trainScheduleData.TrainNumber = trainNumber;
        BaseHttpRequest request;
        if (isParseOnServer()) {
            request = new BaseHttpRequest(mActivity, RequestParam.NONE, RequestMethod.POST, "http://www.railhelper.example/trainreporter/GetTrainSchedule", false);
            request.AddPostParam("data", trainScheduleData, true);
        } else {
            request = new BaseHttpRequest(mActivity, RequestParam.NONE, RequestMethod.POST, BaseApplication.getInstance().getTrainReporterServerUrls().getTrainScheduleFromIndianRail(), false, BaseHttpRequest.STRING_REQUEST);
            request.setHtmlParser(new TrainScheduleFromIndianRailParser());
            Helpers.addRequestParams(request, 1, trainScheduleData);
        }

        try {
            request.Execute(getAsyncCallback(listener, true, trainNumber), true, BaseApplication.getInstance().getRequestQueue());
        } catch (Exception ex) {
            logException(request, ex);
        }
    }

    /**
     * With secret fetching enabled, the scraped field passes only if name and value are both
     * non-empty, the name has at least 8 characters, and both have the same length. A 10-character
     * name with a 10-character value passes; a 10-character name with a 12-character value fails.
     * With fetching disabled it always passes.
     */
    public boolean isValidSecret() {
        if (BaseApplication.getInstance().getApplicationSettings().isFetchSecrets()) {
            if (TextUtils.isEmpty(secretName) || TextUtils.isEmpty(secretValue) || secretName.length() < 8 || secretName.length() != secretValue.length()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scripted session against the enquiry site, tried up to five times. Each attempt fetches
     * fresh cookies and a form field, opens the train search, then asks for the train data. A body
     * holding "trainRunningDataFound" is encrypted by getPostBody and sent to a parsing service,
     * whose reply must report IsSuccess; the first good reply is stored and ends the loop. A body
     * containing "Invalid" ends it with a specific error.
     */
    private void getTrainScheduleV2(final String trainNumber, final ErrorData errorData, final ITrainSchedule listener) {
        final TrainScheduleResponse[] trainScheduleResponse = new TrainScheduleResponse[]{new TrainScheduleResponse()};
        // A fresh map for each call; getCookiesAndSecrets clears and refills it on every attempt.
        cookies = new HashMap<>();
        // The dialog is shown here and dismissed in onCompleted whatever the outcome.
        showProgressDialog();

        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                for (int retry = 0; retry < 5; retry++) {
                    try {
                        getCookiesAndSecrets();

                        // An attempt whose scraped field fails isValidSecret is skipped without
                        // further requests, and it still uses up one of the five tries.
                        if (!isValidSecret()) {
                            continue;
                        }

                        // The first request opens the search for this train within the session,
                        // using the cookies and the scraped field; its reply is not read.
                        Connection newTrainConnection = Jsoup.connect(BASE_URL + "SearchFutureTrain").referrer(BASE_URL);
                        newTrainConnection = getBaseConnection(newTrainConnection);
                        newTrainConnection.cookies(cookies);
                        newTrainConnection.data("trainNo", trainNumber);
                        newTrainConnection = addSecrets(newTrainConnection);
                        newTrainConnection.execute();

                        // The second request asks for the train's data in the same session, with
                        // validOnDate sent empty.
                        Connection connection = Jsoup.connect(BASE_URL + "FutureTrain").referrer(BASE_URL);
                        connection = getBaseConnection(connection);
                        connection.cookies(cookies);
                        connection.data("action", "getTrainData", "trainNo", trainNumber, "validOnDate", "");
                        connection = addSecrets(connection);
                        Connection.Response response = connection.execute();

                        String responseBody = response.body();


                        // Any body containing "Invalid" is taken as an unknown train. The error
                        // becomes Specific with that message and no browser retry, and the method
                        // returns without further attempts while IsSuccess stays unset by this
                        // branch.
                        if (!TextUtils.isEmpty(responseBody) && responseBody.contains("Invalid")) {
                            trainScheduleResponse[0].ErrorMessage = "Invalid train number";
                            trainScheduleResponse[0].IsSuccess = false;

                            errorData.setErrorType(ErrorType.Specific);
                            errorData.setShowWebBrowser(false);
                            errorData.setMessage(trainScheduleResponse[0].ErrorMessage);

                            return;
                        }


                        if (!TextUtils.isEmpty(responseBody) && responseBody.contains("trainRunningDataFound")) {
                            Map<String, String> postBody = getPostBody(responseBody);

                            // RequestFuture makes the Volley request synchronous: future.get
                            // blocks this thread until the reply arrives or the retry policy's
                            // current timeout, in milliseconds, runs out. A timeout throws, and
                            // the catch below counts the attempt as failed.
                            RequestFuture<String> future = RequestFuture.newFuture();
                            final StringRequest requestStringRequest =
                                    new StringRequest("http://tr.railhelper.example/api/v1/monitors/train-schedule",
                                            Request.Method.POST, postBody, new HashMap<String, String>(),
                                            future, future, null, BaseApplication.getInstance().getLogger());

                            BaseApplication.getInstance().getRequestQueue().add(requestStringRequest);
                            String result = future.get(BaseApplication.getInstance().getDefaultRetryPolicy().getCurrentTimeout(), TimeUnit.MILLISECONDS);

                            logDebug(result);
                            // The raw string is wrapped as a status 200 BackendResponse so that
                            // getTypedObject can map it to TrainScheduleResponse.
                            BackendResponse backendResponse = new BackendResponse(200, result);

                            trainScheduleResponse[0] = backendResponse.getTypedObject(TrainScheduleResponse.class);

                            logDebug(result);

                            // A missing or unsuccessful reply moves on to the next attempt;
                            // errorData keeps whatever an earlier step set.
                            if (trainScheduleResponse[0] == null || !trainScheduleResponse[0].IsSuccess) {
                                continue;
                            }


                            // Fills RunsFromSource and RunsTo from the first and last stops before
                            // the schedule is stored.
                            setSourceAndDestination(trainScheduleResponse[0].Data);

                            masterTrain = getTrain(trainNumber);
                            insertTrainSchedule(trainScheduleResponse[0].Data);

                            break;
                        }

                        // Reached when the body held neither marker. The error is set to Generic
                        // with a browser retry, and the loop goes on.
                        errorData.setErrorType(ErrorType.Generic);
                        errorData.setShowWebBrowser(true);

                    } catch (Exception ex) {
                        logDebug(ex);
                        logException(ex);
                        errorData.setErrorType(ErrorType.Generic);
                        errorData.setShowWebBrowser(true);
                    }
                }
            }

            @Override
            public void onCompleted() {
                dismissProgressDialog();

                // On failure the outcome is logged as a status event and as a search event, and
                // errorData is then shown through handleError.
                if (!trainScheduleResponse[0].IsSuccess) {
                    logFailureEvent(6);

                    logEvent(AnalyticsBundleBuilder.builder()
                            .with("search_term", trainNumber)
                            .with("origin", "Train Schedule")
                            .with("destination", "Failure")
                            .build());

                    handleError(errorData);
                } else {
                    trainScheduleResponse[0].IsSuccess = true;
                    logSuccessEvent(6);
                    listener.onSuccess(trainScheduleResponse[0].Data);
                    logEvent(AnalyticsBundleBuilder.builder()
                            .with("search_term", trainNumber)
                            .with("origin", "Train Schedule")
                            .with("destination", "Success")
                            .build());
                }
            }
        });
    }

    /**
     * Fills RunsFromSource and RunsTo from the names of the first and last stops; with fewer than
     * two stops both are left as they are. Nodes must not be null.
     */
    private void setSourceAndDestination(TrainSchedule trainSchedule) {
        int totalNodes = trainSchedule.Nodes.size();
        if (totalNodes >= 2) {
            trainSchedule.RunsFromSource = trainSchedule.Nodes.get(0).StnName;
            trainSchedule.RunsTo = trainSchedule.Nodes.get(totalNodes - 1).StnName;
        }
    }

    /**
     * Builds the callback for a single schedule request. retryWithEnquiry true allows exactly one
     * fallback to the enquiry page, whose own callback is built with false so it cannot fall back
     * again. On success the schedule is stored, an unknown train is uploaded, and trainSchedule is
     * called.
     */
    private IAsyncCallback getAsyncCallback(final ITrainSchedule trainSchedule, final boolean retryWithEnquiry, final String trainNumber) {
        return new IAsyncCallback() {
            @Override
            public void onComplete(BackendResponse backendResponse) {
                try {
                    Helpers.logDebug("On complete is called " + Boolean.toString(retryWithEnquiry));
                    if (backendResponse != null) {
                        TrainScheduleResponse trainScheduleResponse = null;


                        // Server-parsed replies are JSON mapped to TrainScheduleResponse. Locally
                        // parsed ones use the typed object already attached to the response when
                        // there is one, with JSON mapping as the fallback.
                        if (isParseOnServer()) {
                            try {
                                trainScheduleResponse = backendResponse.getTypedObject(TrainScheduleResponse.class);
                            } catch (ClassNotFoundException e) {
                                logException(e);
                                e.printStackTrace();
                            }
                        } else {
                            if (backendResponse.getTypedObject() != null) {
                                trainScheduleResponse = (TrainScheduleResponse) backendResponse.getTypedObject();
                            } else {
                                try {
                                    trainScheduleResponse = backendResponse.getTypedObject(TrainScheduleResponse.class);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Source and destination are filled before the database work, so the
                        // stored schedule and the upload below both have them.
                        if (trainScheduleResponse != null && trainScheduleResponse.IsSuccess) {
                            setSourceAndDestination(trainScheduleResponse.Data);

                            final TrainScheduleResponse scheduleResponse = trainScheduleResponse;

                            TaskHelper.runLongTask(new ILongTask() {
                                @Override
                                public void doTask() {
                                    // Looks the train up by TrainNo exactly as the reply gives it,
                                    // while the upload below strips it to digits.
                                    masterTrain = getTrain(scheduleResponse.Data.TrainNo);
                                    insertTrainSchedule(scheduleResponse.Data);
                                }

                                @Override
                                public void onCompleted() {
                                    // A train missing from the local table is sent to
                                    // startMasterTrainUploader as a single MasterTrain built from
                                    // the schedule; a TrainNo of "12345 Express" gives Number
                                    // "12345".
                                    if (masterTrain == null) {
                                        MasterTrain masterTrain = new MasterTrain();
                                        masterTrain.Name = scheduleResponse.Data.TrainName;
                                        masterTrain.Number = scheduleResponse.Data.TrainNo.replaceAll("[^0-9]", "");
                                        masterTrain.From = scheduleResponse.Data.RunsFromSource;
                                        masterTrain.To = scheduleResponse.Data.RunsTo;
                                        startMasterTrainUploader(masterTrain);
                                    }

                                    trainSchedule.onSuccess(scheduleResponse.Data);
                                    logSuccessEvent(6);
                                    logEvent(AnalyticsBundleBuilder.builder()
                                            .with("search_term", trainNumber)
                                            .with("origin", "Train Schedule")
                                            .with("destination", "Success")
                                            .build());
                                }
                            });
                        } else if (retryWithEnquiry && !isParseOnServer() && trainScheduleResponse != null && trainScheduleResponse.ErrorType == 2) {
                            // ErrorType 2 from a locally parsed first request falls back to the
                            // enquiry page.
                            makeTrainScheduleCallFromEnquiry(null, trainNumber, trainSchedule);

                        } else if (retryWithEnquiry && !isParseOnServer() && trainScheduleResponse != null && trainScheduleResponse.ErrorType == 1 && !TextUtils.isEmpty(trainScheduleResponse.ErrorMessage) && trainScheduleResponse.ErrorMessage.contains("Sorry no matching train was found")) {
                            // ErrorType 1 falls back as well, but only when its message says no
                            // matching train was found; any other failure is final.
                            makeTrainScheduleCallFromEnquiry(null, trainNumber, trainSchedule);
                        } else {
                            logFailureEvent(6);
                            logEvent(AnalyticsBundleBuilder.builder()
                                    .with("search_term", trainNumber)
                                    .with("origin", "Train Schedule")
                                    .with("destination", "Failure")
                                    .build());
                            // Final failure: the analytics events are sent, then an error notice
                            // built by Helpers.getGenericErrorMessage, which receives the reply
                            // even when it is null.
                            showCustomToast(Helpers.getGenericErrorMessage(trainScheduleResponse), 2);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    logException(ex);
                }
            }

            @Override
            public void onError(ErrorData errorData) {
                Helpers.logDebug("On Error is called");
                Helpers.logDebug(errorData.toString());
                // A transport error on the first request falls back to the enquiry page, passing
                // the error along; on the fallback request it is shown through handleError.
                if (!retryWithEnquiry) {
                    logEvent(AnalyticsBundleBuilder.builder()
                            .with("search_term", trainNumber)
                            .with("origin", "Train Schedule")
                            .with("destination", "Failure")
                            .build());
                    handleError(errorData);
                } else {
                    makeTrainScheduleCallFromEnquiry(errorData, trainNumber, trainSchedule);
                }
            }
        };
    }

    /**
     * Fallback to the enquiry page, parsed locally with TrainScheduleFromEnquiryParser. The train
     * number is appended as a query parameter beginning with "&", so the configured URL must
     * already carry a query string. When parsing happens on the server there is no fallback: the
     * failure is logged and errorData is shown, where null becomes the generic error inside
     * handleError.
     */
    private void makeTrainScheduleCallFromEnquiry(final ErrorData errorData, final String trainNumber, final ITrainSchedule trainSchedule) {
        if (!isParseOnServer()) {
            TrainScheduleData trainScheduleData = new TrainScheduleData();
            trainScheduleData.TrainNumber = trainNumber;
            BaseHttpRequest request = new BaseHttpRequest(mActivity, RequestParam.NONE, RequestMethod.POST, BaseApplication.getInstance().getTrainReporterServerUrls().getTrainScheduleFromEnquiry() + "&trainNo=" + trainNumber, false, BaseHttpRequest.STRING_REQUEST);
            request.setHtmlParser(new TrainScheduleFromEnquiryParser());
            Helpers.addRequestParams(request, 6, trainScheduleData);
            try {
                request.Execute(getAsyncCallback(trainSchedule, false, trainNumber), true, BaseApplication.getInstance().getRequestQueue());
            } catch (Exception ex) {
                logException(request, ex);
                ex.printStackTrace();
            }
        } else {
            logFailureEvent(6);

            logEvent(AnalyticsBundleBuilder.builder()
                    .with("search_term", trainNumber)
                    .with("origin", "Train Schedule")
                    .with("destination", "Failure")
                    .build());

            handleError(errorData);
        }
    }

    public boolean isParseOnServer() {
        return BaseApplication.getInstance().getApplicationSettings().isParseOnServer();
    }

    /**
     * Label constants for analytics categories and actions.
     */
    public static class Category {
        public static final String BUTTON = "button";
    }

    public static class Action {
        public static final String CLICK = "click";
    }


    /**
     * Work that the delayed showCustomToast overload runs after the notice is shown.
     */
    public interface IDelayedAction {
        void action();
    }

    /**
     * Opens TrainScheduleFragment with "currentTrain" set, but only after confirming from the
     * database that the schedule is stored; otherwise it logs and shows the generic error. Callers
     * in this class pass the TrainNo of a schedule they have just stored or read.
     */
    public void loadTrainScheduleFragment(final String trainNumber) {
        final TrainSchedule[] trainSchedule = new TrainSchedule[1];
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                trainSchedule[0] = getTrainSchedule(trainNumber);
            }

            @Override
            public void onCompleted() {
                Helpers.logDebug("Train Number searched: " + trainNumber);
                if (trainSchedule[0] != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("currentTrain", trainNumber);

                    // 9 is the fragment id this class uses for the schedule screens.
                    loadFragment(new TrainScheduleFragment(), 9, bundle);
                } else {
                    logException(new Exception("Train is null while loading TrainScheduleFragment"));
                    showError(FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error"));
                }
            }
        });
    }

    /**
     * Sends a screen view as a Firebase select_content event named after the screen for
     * fragmentType; types without a screen name send nothing. It runs through LongTaskHandler on
     * AsyncTask's thread pool executor, and failures are only logged.
     */
    public void sendTrack() {
        final String screenName = AppHelpers.getScreenName(fragmentType);

        if (TextUtils.isEmpty(screenName)) {
            return;

        }
        new LongTaskHandler(BaseApplication.getInstance().getLogger()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new ILongTask() {
                    @Override
                    public void doTask() {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", screenName);
                            bundle.putString("item_name", screenName);
                            bundle.putString("content_type", "screen");
                            BaseApplication.getInstance().getFireBaseAnalytics().logEvent("select_content", bundle);
                        } catch (Exception e) {
                            Helpers.logDebug(e);
                            logException(e);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    public void logSuccessEvent(int fragment) {
        logStatusEvent(fragment, true);
    }

    public void logFailureEvent(int fragment) {
        logStatusEvent(fragment, false);
    }

    /**
     * Logs a custom event named by AppHelpers.getFeature for the given id, with status "up" for
     * success and "down" for failure.
     */
    private void logStatusEvent(int fragment, boolean up) {
        Answers.getInstance()
                .logCustom(new CustomEvent(AppHelpers.getFeature(fragment))
                        .putCustomAttribute("status", up ? "up" : "down"));
    }

    /**
     * Logs the bundle as a Firebase "search" event through LongTaskHandler; the schedule code
     * fills it with search_term, origin and destination.
     */
    public void logEvent(final Bundle bundle) {
        new LongTaskHandler(BaseApplication.getInstance().getLogger()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new ILongTask() {
                    @Override
                    public void doTask() {
                        try {
                            BaseApplication.getInstance().getFireBaseAnalytics().logEvent("search", bundle);
                        } catch (Exception e) {
                            Helpers.logDebug(e);
                            logException(e);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }


    /**
     * The value may carry a class after a dash, as setOptionSelectListener passes number-class.
     */
    public void showTrainStatus(String number) {
        Bundle bundle = new Bundle();
        bundle.putString("currentTrain", number);
        loadFragment(new TrainStatusFragment(), 3, bundle);
    }

    public void hideFloatingAction() {
        try {
            if (mActivity == null)
                return;

            // Returns early while detached; exceptions from the activity are caught and logged.
            mActivity.hideFloatingActionMenu();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    public void closeFloatingAction(boolean animate) {
        try {
            // There is no null check here; on a detached fragment the call throws, and the
            // exception is caught and passed to logException, which then drops it.
            mActivity.closeFloatingActionMenu(animate);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Builds the listener that showOptionsDialog hands to OptionsFragment for the given train. The
     * dialog is dismissed first. Option 2 opens the schedule using only the digits of the train
     * number; option 4 opens live status, with "-" and classType appended when a class is given,
     * as in "12345-SL". Other options only close the dialog.
     */
    public void setOptionSelectListener(final String trainNumber, final String classType) {
        optionSelectListener = new IOptionSelectListener() {
            @Override
            public void onOptionSelect(int hashCode, int option, OptionsFragment fragment) {
                fragment.dismiss();
                // 2: train schedule, 4: train status
                switch (option) {
                    case 2:
                        showTrainSchedule(trainNumber.replaceAll("[^0-9]", ""), new ITrainSchedule() {
                            @Override
                            public void onSuccess(BaseObject object) {
                                loadTrainScheduleFragment(((TrainSchedule) object).TrainNo);
                            }
                        });
                        break;
                    case 4:
                        if (TextUtils.isEmpty(classType)) {
                            showTrainStatus(trainNumber);
                        } else {
                            showTrainStatus(trainNumber + "-" + classType);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is already set here, since onAttach runs before onCreate; the app bar is
        // expanded with animation, so each new screen starts with it open.
        if (mActivity.getAppBarLayout() != null) {
            mActivity.getAppBarLayout().setExpanded(true, true);
        }
    }

    public void navigateTo(int id) {
        if (mActivity == null || mActivity.isFinishing()) return;
        ((HomeFragmentActivity) mActivity).navigateTo(id);
    }

    /**
     * Dismisses any dialog that is showing, builds one first if needed, and shows it again. If no
     * dialog was ever built because the fragment was detached, nothing shows.
     */
    public void showProgressDialog() {
        dismissProgressDialog();
        setProgressDialog();

        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Opens the food-order page through the activity, unless the feature is disabled in settings,
     * which shows a warning, or the device is offline, which shows the network error.
     */
    public void startActivityFromURLForFoodOrder(String order, String title, String referrerLink) {
        if (BaseApplication.getInstance().getApplicationSettings().isDisableFoodOrdering()) {
            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_facility_not_available, "ga_message_error_facility_not_available"));
            return;
        }

        if (showNetworkError()) {
            return;
        }
        mActivity.startActivityFromURLForFoodOrder(order, title, referrerLink);
    }

    /**
     * Returns true after showing a no-network snackbar without a retry action when Common.IsOnline
     * reports the device offline; callers stop when it returns true.
     */
    public boolean showNetworkError() {
        if (!Common.IsOnline(BaseApplication.getInstance())) {
            ErrorData errorData = new ErrorData();
            errorData.setErrorType(ErrorType.Specific);
            errorData.setShowWebBrowser(false);
            errorData.setMessage(FontUtils.getLocaleString(R.string.ga_message_error_no_network, "ga_message_error_no_network"));
            handleError(errorData);
            return true;
        }
        return false;
    }

    public void startActivityFromURL(String url) {
        if (showNetworkError()) {
            return;
        }
        mActivity.startActivityFromURL(url);
    }

    /**
     * Builds a WebViewClient that shows the progress dialog when a page starts loading and sends
     * every navigation out of the WebView. onPageFinished only calls the listener, so any
     * dismissal of the dialog happens there. Both shouldOverrideUrlLoading forms go through
     * handleUri, and a true result stops the WebView from loading the URL itself.
     */
    public WebViewClient getWebClient(final IWebPageLoaded pageLoadedListener) {
        // Built up front so onPageStarted has a dialog to show.
        setProgressDialog();
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageLoadedListener != null) {
                    pageLoadedListener.onLoaded();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUri(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String url = request.getUrl().toString();
                return handleUri(url);
            }


            // Routes a link by scheme. market and fb links open externally, falling back to web
            // pages if that start throws ActivityNotFoundException. mailto links become a send
            // intent, tel links a view intent, and anything else opens externally too. A link
            // without a scheme makes getScheme return null, so the check throws and the outer
            // catch returns false, letting the WebView load it.
            private boolean handleUri(final String url) {
                try {
                    final Uri uri = Uri.parse(url);
                    // Handle the uri according to its scheme
                    if (uri.getScheme().equals("market")) {
                        try {
                            startActivityFromURL(url);
                            return true;
                        } catch (ActivityNotFoundException anfe) {
                            try {
                                startActivityFromURL("https://play.google.com/store/apps/developer?id=RailHelperDev");
                                return true;
                            } catch (Exception ex) {
                                logException(ex);
                                return false;
                            }
                        }
                    } else if (uri.getScheme().equals("fb")) {
                        try {
                            startActivityFromURL(url);
                            return true;
                        } catch (ActivityNotFoundException anfe) {
                            try {
                                startActivityFromURL("https://www.facebook.com/railhelperdev");
                                return true;
                            } catch (Exception ex) {
                                logException(ex);
                                return false;
                            }
                        }
                    } else if (url.startsWith("mailto:")) {
                        // A mailto link becomes an ACTION_SEND intent. The app's feedback address
                        // gets a prefilled subject and body; any other address takes the text
                        // after the first colon as the recipient, so "mailto:someone" gives
                        // "someone".
                        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("application/octet-stream");
                        if (url.contains("feedback@railhelper.example")) {
                            intent.putExtra(Intent.EXTRA_EMAIL, new
                                    String[]{"feedback@railhelper.example"});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                            intent.putExtra(Intent.EXTRA_TEXT, "Enter your question, enquiry or feedback below:\n\n");
                        } else {
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.split(":")[1]});
                        }
                        // Unlike tel links, a failure to start this intent is not caught here; the
                        // outer catch then returns false.
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("tel:")) {
                        try {
                            // tel links always return true, even when no app takes them; in that
                            // case the generic error is shown.
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception ex) {
                            showError(FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error"));
                            logException(ex);
                        }
                        return true;
                    } else {
                        try {
                            startActivityFromURL(url);
                            return true;
                        } catch (Exception ex) {
                            logException(ex);
                            return false;
                        }
                    }
                } catch (Exception ex) {
                    logException(ex);
                    return false;
                }
            }
        };
    }

    /**
     * Shows the floating controls for the current fragmentType. Types 3, 7, 9, 15 and 20 always
     * get them, 11 and 12 only when showByDefault is false, and any other type is left with none
     * once the menu is hidden. Type 15 gets the single floating button; the others get the menu
     * registered for their type, if there is one. Nothing is shown without onClickListener.
     */
    public void showFloatingButton(boolean showByDefault) {
        try {
            if (mActivity == null)
                return;
            mActivity.hideFloatingActionMenu();
            boolean toShowFloatingButton = false;

            switch (this.fragmentType) {
                case 3:
                case 7:
                case 9:
                case 15:
                case 20:
                    toShowFloatingButton = true;
                    break;
                case 11:
                case 12:
                    toShowFloatingButton = !showByDefault;
                    break;
            }

            if (!toShowFloatingButton) {
                return;
            }

            if (onClickListener == null) {
                return;
            }

            // The order-food button loses its listener and is hidden while the floating controls
            // are in use.
            FloatingActionButton orderFood = mActivity.getOrderFood();
            orderFood.setOnClickListener(null);

            mActivity.changeVisibilityOfOrderFood(View.GONE, true);


            // Type 15 uses the single button, tagged 512, instead of a menu, and returns here.
            if (this.fragmentType == 15) {
                final FloatingActionButton floatingActionButton = mActivity.getFloatingActionButton();
                floatingActionButton.setTag(512);
                mActivity.getFloatingActionButton().setOnClickListener(onClickListener);


                // The button appears 400 ms later on the activity's UI handler, or at once when
                // the activity has no handler; the menu path below uses the same delay.
                if (mActivity.getUiHandler() != null) {
                    mActivity.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatingActionButton.setVisibility(View.VISIBLE);
                        }
                    }, 400);
                } else {
                    floatingActionButton.setVisibility(View.VISIBLE);
                }
                return;
            }


            FloatingActionMenu currentActiveFloatingActionMenu = null;

            SparseArray<FloatingButtonContainer> floatingActionMenuSparseArray = mActivity.getFloatingActionMenusContainer();
            // Every menu's buttons are cleared first, so a menu belonging to another screen cannot
            // call this fragment's listener.
            for (int i = 0; i < floatingActionMenuSparseArray.size(); i++) {
                FloatingButtonContainer container = floatingActionMenuSparseArray.valueAt(i);
                for (FloatingActionButton item : container.getFloatingActionButtons()) {
                    item.setOnClickListener(null);
                }
            }

            // Menus are keyed by fragmentType; a type with no entry leaves no active menu.
            FloatingButtonContainer currentButtonContainer = floatingActionMenuSparseArray.get(this.fragmentType);

            if (currentButtonContainer != null) {
                currentActiveFloatingActionMenu = currentButtonContainer.getFloatingActionMenu();
                for (final FloatingActionButton item : currentButtonContainer.getFloatingActionButtons()) {
                    item.setOnClickListener(onClickListener);

                    // On type 7 the sub-action tagged 1 can take customIconIdForFloatSubAction;
                    // every item's tag must be an Integer, or this cast throws and the catch below
                    // logs it.
                    if (this.fragmentType == 7 && (int) item.getTag() == 1) {
                        if (customIconIdForFloatSubAction != null) {
                            item.setImageDrawable(FontIconHelper.getFontDrawable(mActivity, customIconIdForFloatSubAction));
                        }
                    }
                }
            }

            // Set even when null, so a previous screen's menu no longer counts as the active one.
            mActivity.setCurrentActiveMenu(currentActiveFloatingActionMenu);

            if (currentActiveFloatingActionMenu != null) {
                // Resets any sideways shift left by translateFloatingButton before the menu is
                // shown.
                translateFloatingButton(0);
                final FloatingActionMenu floatingActionMenu = currentActiveFloatingActionMenu;
                if (mActivity.getUiHandler() != null) {

                    mActivity.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatingActionMenu.showMenu(true);
                        }
                    }, 400);
                } else {
                    currentActiveFloatingActionMenu.showMenu(true);
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Opens a menu entry by id. When the isUseMntes setting is on and a URL is configured under
     * the id as a string, such as key "2", ids 1, 2, 3, 4, 6, 7 and 8 open that URL in the browser
     * instead of their fragment. Ids -1, 5, 9 and 10 always load their fragment, 11 opens an
     * external site, and unknown ids do nothing. Every fragment here is added to the back stack.
     */
    public void loadFragment(int menuType) {
        boolean isUseMntes = BaseApplication.getInstance().getApplicationSettings().isUseMntes();
        String url = "";
        if (isUseMntes) {
            url = BaseApplication.getInstance().getApplicationSettings().getMntesUrls().get(Integer.toString(menuType));
        }

        // An empty or missing URL for the id falls back to loading the fragment.
        final boolean isUseUrl = isUseMntes && !TextUtils.isEmpty(url);

        switch (menuType) {

            case -1:
                loadFragment(new HomeFragment(), 14, null, true);
                break;
            case 1:
                if (isUseUrl) {
                    startActivityFromURL(url);
                } else {
                    loadFragment(new PNRStatus1(), 6, null, true);
                }
                break;
            case 3:
                if (isUseUrl) {
                    startActivityFromURL(url);
                } else {
                    loadFragment(new TrainSchedulesFragment(), 9, null, true);
                }
                break;
            case 2:
                if (isUseUrl) {
                    startActivityFromURL(url);
                } else {
                    loadFragment(new TrainStatusFragment(), 3, null, true);
                }
                break;
            case 4:
                if (isUseUrl) {
                    startActivityFromURL(url);
                } else {
                    loadFragment(new TrainBetweenStationsFragment(), 10, null, true);
                }
                break;
            case 5:
                loadFragment(new TrainBookingRemindersFragment(), 15, null, true);
                break;
            case 6:
                if (isUseUrl) {
                    startActivityFromURL(url);
                } else {
                    loadFragment(new LiveStationsFragment(), 14, null, true);
                }
                break;
            case 7:
                if (isUseUrl) {
                    startActivityFromURL(url);
                } else {
                    loadFragment(new TrainSeatFragment(), 11, null, true);
                }
                break;
            case 8:
                if (isUseUrl) {
                    startActivityFromURL(url);
                } else {
                    loadFragment(new TrainFareFragment(), 12, null, true);
                }
                break;
            case 9:
                loadFragment(new TrainSeatMapFragment(), 13, null, true);
                break;
            case 10:
                loadFragment(new TrainSeatCalculateFragment(), 16, null, true);
                break;
            case 11:
                // startActivityFromURL checks the network first; any exception from starting the
                // browser shows the no-browser error.
                try {
                    startActivityFromURL("http://irctc.co.in/");
                } catch (Exception ex) {
                    showError(FontUtils.getLocaleString(R.string.ga_message_error_no_browser, "ga_message_error_no_browser"));
                    logException(ex);
                }
                break;
        }
    }


    public interface IWebPageLoaded {
        void onLoaded();
    }

    public interface ITextChanged {
        void onTextChangedComplete();
    }

    /**
     * Shows a red long snackbar with a Retry action that runs onClickListener. Unlike handleError
     * it checks nothing first, so mActivity must be attached, and it keeps the LENGTH_LONG
     * duration.
     */
    public void showNotificationWithRetry(String message, View.OnClickListener onClickListener) {
        SnackBarNotification snackBarNotificationRetry = new SnackBarNotification.Builder()
                .backgroundColor(ColorHelper.getInstance().getRed())
                .text(message)
                .view(mActivity.getCoordinatorLayout())
                .length(Snackbar.LENGTH_LONG)
                .actionText(FontUtils.getLocaleString(R.string.ga_notification_retry, "ga_notification_retry"))
                .onClickListener(onClickListener)
                .build();

        mActivity.setSnackbar(snackBarNotificationRetry.snackbar());
        mActivity.getSnackbar().show();
    }

    /**
     * Adds the scraped field as a form parameter when its name is not empty; with secret fetching
     * off the name is empty and nothing is added.
     */
    public Connection addSecrets(Connection connection) {
        if (!TextUtils.isEmpty(BaseFragment.this.secretName)) {
            connection.data(secretName, secretValue);
        }

        return connection;
    }

    /**
     * Gives a connection the headers the enquiry site is asked with: its host, a desktop browser
     * User-Agent, a form content type, keep-alive and gzip. The timeout comes from the app's
     * default retry policy.
     */
    public Connection getBaseConnection(Connection connection) {
        connection = connection.header("Host", "enquiry.indianrail.gov.in").header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.116 Safari/537.36")
                .header("Content-Type", "application/x-www-form-urlencoded").header("Connection", "Keep-Alive")
                .header("Accept-Encoding", "gzip").header("Accept", "*/*")
                .timeout(BaseApplication.getInstance().getDefaultRetryPolicy().getCurrentTimeout());

        return connection;
    }

    /**
     * Opens the site root to start a session. With secret fetching on, it scans the page's input
     * elements in order and keeps the first name and value pair that passes isValidSecret; if none
     * passes, the fields keep the last pair seen, or earlier values when the page has no inputs,
     * and the caller skips the attempt. With fetching off, both are set empty. The cookies map,
     * which must already exist, is then replaced by the reply's cookies.
     */
    public void getCookiesAndSecrets() throws IOException {
        Connection connectionWithCookies = Jsoup.connect(BASE_URL).referrer(BASE_URL);
        connectionWithCookies = getBaseConnection(connectionWithCookies);
        Connection.Response response = connectionWithCookies.execute();

        if (BaseApplication.getInstance().getApplicationSettings().isFetchSecrets()) {
            Document document = response.parse();
            Elements elements = document.select("input");

            for (Element element : elements) {
                secretName = element.attr("name");
                secretValue = element.attr("value");

                if (isValidSecret()) {
                    break;
                }
            }
        } else {
            secretName = "";
            secretValue = "";
        }

        cookies.clear();
        cookies.putAll(response.cookies());
    }

    /**
     * Wraps an enquiry page body for the parsing service as three form fields: the package id, the
     * version name, and the body encrypted by ConcealHelper. The key comes from
     * ConcealHelper.SHA256 of the data concealer stored in the database settings, with 32 as the
     * second argument, so that stored setting must exist before the first call.
     */
    public Map<String, String> getPostBody(String plainText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        DatabaseApplicationSetting databaseApplicationSetting = BaseApplication.getInstance().getDataBaseHelper().getDatabaseApplicationSetting();

        Map<String, String> newParams = new HashMap<>();
        String applicationSecret = ConcealHelper.SHA256(databaseApplicationSetting.getDataConcealer(), 32);

        newParams.put("applicationPackageId", BaseApplication.getInstance().getCurrentPackageName());
        newParams.put("version", BaseApplication.getInstance().getVersionName());
        newParams.put("data", new ConcealHelper().encrypt(plainText, applicationSecret, "001158308244ee69"));
        return newParams;
    }
}
