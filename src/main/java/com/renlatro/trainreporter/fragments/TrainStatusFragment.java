/*
 * Shows the running status of a train at a chosen station for yesterday, today or tomorrow. A
 * search first fetches the train's station list, which fills the station spinner and reveals the
 * station and day spinners. After that, picking a station or day, a swipe refresh or the floating
 * action tagged 4 fetches the status rows into the recycler view. Each step has two paths, chosen
 * by the isUseV2 setting: the older one sends one BaseHttpRequest, while V2 runs a background task
 * that queries the enquiry site with Jsoup and posts what it finds to a backend through Volley.
 * Fields such as stations, the weekday codes, cookies and the V2 response and error fields carry
 * state from one step to the next.
 */
package com.renlatro.trainreporter.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.entities.ErrorType;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.common.webrequesthandler.BackendResponse;
import com.renlatro.common.webrequesthandler.BaseHttpRequest;
import com.renlatro.common.webrequesthandler.IAsyncCallback;
import com.renlatro.common.webrequesthandler.RequestMethod;
import com.renlatro.common.webrequesthandler.RequestParam;
import com.renlatro.common.webrequesthandler.StringRequest;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.ColorHelper;
import com.renlatro.trainreporter.Utils.FontIconHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.adapters.MasterTrainAdapter;
import com.renlatro.trainreporter.adapters.SpinnerAdapter;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.AnalyticsBundleBuilder;
import com.renlatro.trainreporter.entities.MasterStation;
import com.renlatro.trainreporter.entities.MasterTrain;
import com.renlatro.trainreporter.entities.Station;
import com.renlatro.trainreporter.entities.TrainSchedule;
import com.renlatro.trainreporter.entities.TrainStatus;
import com.renlatro.trainreporter.htmlparsers.TrainStatusDetailParser;
import com.renlatro.trainreporter.htmlparsers.TrainStatusStationListParser;
import com.renlatro.trainreporter.interfaces.ITrainSchedule;
import com.renlatro.trainreporter.payloads.TrainStatusData;
import com.renlatro.trainreporter.responses.TrainStationListResponse;
import com.renlatro.trainreporter.responses.TrainStatusResponse;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * Holds the widgets, the loaded station list and the three weekday codes that every lookup reads.
 * A status lookup needs a station list first, because showStatus and showStatusV2 return early
 * while stations is null.
 */
public class TrainStatusFragment extends BaseFragment {

    /**
     * Formats the run date sent by the V2 status request as day, month and four-digit year
     * separated by slashes. The fixed English locale keeps the digits and layout the same whatever
     * the device language is.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    View rootView;
    AutoCompleteTextView trainNumberInput;
    Spinner stationSpinner;
    Spinner daySpinner;
    ImageButton searchButton;
    RecyclerView statusRecyclerView;
    LinearLayout spinnersLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    Resources resources;
    /**
     * Set only by a swipe refresh, so that the next successful status load shows the "status
     * updated" notice once. Both status paths clear it after showing that notice.
     */
    boolean refreshRequested;
    /**
     * Station list from the last successful list lookup. Spinner position i maps directly to
     * stations.get(i) because the spinner adapter is built from this same list, and both status
     * paths treat position 0 as no choice made.
     */
    ArrayList<Station> stations;
    /**
     * Three-letter upper-case weekday codes, MON through SUN, set by setDays when the view is
     * created. They are matched against a station's Day list and sent in every request payload.
     */
    String todayCode;
    String tomorrowCode;
    String yesterdayCode;
    /**
     * Read by getStationListWithCheck to decide whether to repeat the request that doCheck makes.
     * Both places that make that request set it back to false in a finally block.
     */
    boolean checkInProgress = false;
    /**
     * Error details written by the V2 background tasks and read in their onCompleted callbacks. It
     * may still be null there when a lookup fails without any branch recording an error.
     */
    private ErrorData errorData;
    /**
     * Result handed from the V2 status task's doTask to its onCompleted. It is replaced at the
     * start of each run.
     */
    private TrainStatusResponse trainStatusResponse;
    /**
     * Result handed from the V2 station-list task's doTask to its onCompleted. Each retry attempt
     * replaces it with a new object.
     */
    private TrainStationListResponse trainStationListResponse;
    /**
     * Run date picked by showStatusV2 on the calling thread before its task starts. The task reads
     * it when building the request.
     */
    private String dateToCheck;

    /**
     * Maps a Joda weekday to the code used in station Day lists. Joda numbers the days 1 for
     * Monday through 7 for Sunday, and each of those values has a case below.
     */
    private String getDay(DateTime date) {
        switch (date.getDayOfWeek()) {
            case DateTimeConstants.MONDAY:
                return "MON";
            case DateTimeConstants.TUESDAY:
                return "TUE";
            case DateTimeConstants.WEDNESDAY:
                return "WED";
            case DateTimeConstants.THURSDAY:
                return "THU";
            case DateTimeConstants.FRIDAY:
                return "FRI";
            case DateTimeConstants.SATURDAY:
                return "SAT";
            case DateTimeConstants.SUNDAY:
                return "SUN";

        }
        return "";

    }

    /**
     * Computes the three codes from the current device time in the default zone. On a Sunday, for
     * example, yesterday, today and tomorrow become SAT, SUN and MON. They keep these values until
     * the view is created again.
     */
    private void setDays() {

        DateTime dateTime = new DateTime();
        todayCode = getDay(dateTime);
        yesterdayCode = getDay(dateTime.minusDays(1));
        tomorrowCode = getDay(dateTime.plusDays(1));

    }

    /**
     * Gives the recycler an empty adapter before any lookup runs, so the getAdapter checks
     * elsewhere find one. It also attaches the scroll behaviour that getScrollBehavior supplies.
     */
    void setupRecyclerView() {
        statusRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        TrainStatusAdapter adapter = new TrainStatusAdapter(mActivity, new ArrayList<>());
        statusRecyclerView.setAdapter(adapter);
        statusRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        statusRecyclerView.addOnScrollListener(getScrollBehavior());
    }

    /**
     * Inflates the layout, wires every listener and, when the arguments carry currentTrain,
     * searches for that train at once. The arguments are handled after the swipe layout, spinners
     * and recycler are assigned, because the programmatic click runs code that uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_train_status, container, false);
        setNavigationId(0);
        setFragmentType(3);

        searchButton = (ImageButton) rootView.findViewById(R.id.imbSearch);
        trainNumberInput = (AutoCompleteTextView) rootView.findViewById(R.id.etSearch);
        stationSpinner = (Spinner) rootView.findViewById(R.id.stationList);

        setDays();
        searchButton.setImageDrawable(FontIconHelper.getFontDrawable(mActivity, MaterialIcons.md_search));
        trainNumberInput.setHint(FontUtils.getLocaleString(R.string.ga_trainSearchHint, "ga_trainSearchHint"));
        setupRecyclerView();

        daySpinner = (Spinner) rootView.findViewById(R.id.days);
        rootRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rootRelativeLayout);

        spinnersLayout = (LinearLayout) rootView.findViewById(R.id.spinners);

        // The station and day spinners stay hidden until a station list loads successfully.
        spinnersLayout.setVisibility(View.GONE);
        resources = getResources();

        // Picking a station re-runs the status lookup for the current day choice. The lookup
        // itself rejects position 0.
        stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showStatusWithCheck();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Changing the day re-runs the lookup for the selected station, so station and day can be
        // picked in either order.
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showStatusWithCheck();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts a new search. The value Helpers.getNumeric returns for the box text must be
        // exactly five characters long, or a warning is shown and nothing is fetched. When the
        // check passes, the previous results are hidden and the station list is fetched.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyboard();

                String trainNum = trainNumberInput.getText().toString();

                if (TextUtils.isEmpty(trainNum) || Helpers.getNumeric(trainNum).length() != 5) {
                    showWarning(FontUtils.getLocaleString(R.string.ga_message_correct_train_number, "ga_message_correct_train_number"));
                } else {
                    if (statusRecyclerView.getAdapter() != null) {
                        statusRecyclerView.setVisibility(View.GONE);
                    }

                    hideFloatingAction();
                    getStationListWithCheck();
                }
            }
        });

        trainNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A key event, or the Done action, runs the same code as tapping the search
                // button. Returning false leaves the event unconsumed, so the input method still
                // applies its default handling.
                if (event != null || actionId == EditorInfo.IME_ACTION_DONE) {
                    searchButton.callOnClick();

                }
                return false;
            }
        });

        // Train suggestions for the search box come from MasterTrainAdapter, which receives this
        // fragment as an argument.
        MasterTrainAdapter trainListAutoCompleteAdapter = new MasterTrainAdapter(mActivity, R.layout.r_train_autocomplete, this);
        trainNumberInput.setAdapter(trainListAutoCompleteAdapter);

        super.onCreate(savedInstanceState);

        // The order yesterday, today, tomorrow fixes day spinner positions 0, 1 and 2, which both
        // status paths switch on. Reordering this list would change which day is requested.
        ArrayList<String> dayList = new ArrayList<>();
        dayList.add(FontUtils.getLocaleString(R.string.ga_text_yesterday, "ga_text_yesterday"));
        dayList.add(FontUtils.getLocaleString(R.string.ga_text_today, "ga_text_today"));
        dayList.add(FontUtils.getLocaleString(R.string.ga_text_tomorrow, "ga_text_tomorrow"));

        SpinnerAdapter listAdapter = new SpinnerAdapter(mActivity, R.layout.r_spinner, dayList);
        listAdapter.setDropDownViewResource(R.layout.spinner_row_item);
        daySpinner.setAdapter(listAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Preselects the entry whose text equals the localized ga_today string.
        daySpinner.setSelection(listAdapter.getPosition(FontUtils.getLocaleString(R.string.ga_today, "ga_today")));


        refreshRequested = false;

        // Pull-to-refresh stays off until a station-list lookup starts. Both list methods enable
        // it.
        swipeRefreshLayout.setEnabled(false);

        // A pull sets refreshRequested before re-running the lookup. As a result, only a pull, and
        // not a spinner change, produces the "updated" notice.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRequested = true;
                showStatusWithCheck();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.primary,
                R.color.accent,
                R.color.primary_dark);


        // When arguments are present, the train number stored under currentTrain is placed in the
        // box and searched as if search had been tapped.
        Bundle bundle = getArguments();

        if (bundle != null) {
            String currentTrainNo = bundle.getString("currentTrain");
            trainNumberInput.setText(currentTrainNo);
            searchButton.callOnClick();
        }

        // When the clear-button helper fires its ITextChanged callback, the suggestions and
        // keyboard are closed before the search runs.
        setClearButtonForAutoCompleteTextView(trainNumberInput, true, new ITextChanged() {
            @Override
            public void onTextChangedComplete() {
                trainNumberInput.dismissDropDown();
                hideSoftKeyboard();
                searchButton.callOnClick();
            }
        }, 5);

        sendTrack();
        setKeyBoardHideListeners(new AutoCompleteTextView[]{trainNumberInput}, null);

        // Handles the floating action items, which are told apart by Integer view tags. Tag 128
        // opens the schedule for the typed train, and tag 4 re-runs the status lookup. Every tag
        // first closes the menu, and any other tag does nothing more.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every view that uses this listener must carry an Integer tag, or this cast
                // fails.
                int tag = (Integer) v.getTag();

                String trainNum = trainNumberInput.getText().toString();

                closeFloatingAction(false);

                switch (tag) {
                    case 128:
                        if (!TextUtils.isEmpty(trainNum)) {
                            // Keeps only the digits before the first hyphen. For example, "12951 -
                            // City Express" splits to "12951 " and becomes "12951".
                            String trainNo = trainNum.split("-")[0].replaceAll("[^0-9]", "");
                            showTrainSchedule(trainNo, new ITrainSchedule() {
                                @Override
                                public void onSuccess(BaseObject successObject) {
                                    // The schedule screen opens with the train number from the
                                    // returned TrainSchedule, not with the typed text.
                                    loadTrainScheduleFragment(((TrainSchedule) successObject).TrainNo);

                                }
                            });

                        } else {
                            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
                        }
                        break;

                    case 4:
                        showStatusWithCheck();
                        break;
                }
            }
        };

        // Uses the same digits-before-the-first-hyphen rule as tag 128 to pass the train number to
        // the food-order flow.
        mActivity.getOrderFood().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String trainNum = trainNumberInput.getText().toString();
                if (!TextUtils.isEmpty(trainNum)) {
                    String trainNo = trainNum.split("-")[0].replaceAll("[^0-9]", "");
                    startActivityFromURLForFoodOrder("train_status", "", trainNo);
                } else {
                    showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
                }

            }
        });
        // The food-order button stays hidden until a status lookup succeeds; both status paths
        // make it visible on success.
        mActivity.changeVisibilityOfOrderFood(View.GONE, true);
        setNativeAdd(rootView);
        // The request runs as a background task, so the view is returned without waiting for it.
        doCheck();
        return rootView;
    }

    /**
     * Checks a comma-separated day list without regard to case or surrounding spaces. For example,
     * "MON, wed ,FRI" gives true for "WED" and false for "TUE". A null daysStr or dayToCheck
     * throws NullPointerException.
     */
    boolean isDayListed(String daysStr, String dayToCheck) {
        String[] days = daysStr.split(",");

        for (String day : days) {

            if (day.trim().equalsIgnoreCase(dayToCheck.trim())) {

                return true;
            }

        }
        return false;
    }

    /**
     * Sends one request to the enquiry site's mobile page in a background task, using the settings
     * that getBaseConnection adds. The response and any exception are ignored, and checkInProgress
     * ends false however the request finishes.
     */
    private void doCheck() {
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                try {
                    Connection connection = Jsoup.connect("https://enquiry.indianrail.gov.in/mntes/")
                            .referrer("https://enquiry.indianrail.gov.in/ntes/NTES");

                    Connection baseConnection = getBaseConnection(connection);

                    baseConnection.execute();
                } catch (Exception ex) {

                } finally {
                    checkInProgress = false;
                }
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Shows progress, and while checkInProgress is true repeats the doCheck request. Then
     * onCompleted dismisses progress and picks the station-list path from isUseV2. The list
     * lookups start from onCompleted, after this task's doTask.
     */
    private void getStationListWithCheck() {
        showProgressDialog();

        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                if (checkInProgress) {
                    try {
                        Connection connection = Jsoup.connect("https://enquiry.indianrail.gov.in/mntes/")
                                .referrer("https://enquiry.indianrail.gov.in/ntes/NTES");

                        Connection baseConnection = getBaseConnection(connection);

                        baseConnection.execute();
                    } catch (Exception ex) {

                    } finally {
                        checkInProgress = false;
                    }
                }
            }

            @Override
            public void onCompleted() {
                dismissProgressDialog();
                if (BaseApplication.getInstance().getApplicationSettings().isUseV2()) {
                    getStationsListV2();
                }else {
                    getStationsList();
                }


            }
        });
    }


    /**
     * The spinners, the refresh listener and the tag-4 menu item all go through this method, so
     * the isUseV2 setting decides the status path in one place.
     */
    private void showStatusWithCheck() {
        if (BaseApplication.getInstance().getApplicationSettings().isUseV2()) {
            showStatusV2();
        }else {
            showStatus();
        }
    }

    /**
     * Older status path. It validates the input, checks that the train serves the station on the
     * chosen weekday, then sends one request and fills the list from the callback. The floating
     * action and food-order button are hidden first, so they come back only after a successful
     * reply.
     */
    private void showStatus() {

        hideFloatingAction();
        mActivity.changeVisibilityOfOrderFood(View.GONE, false);


        if (TextUtils.isEmpty(trainNumberInput.getText().toString())) {
            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
            swipeRefreshLayout.setRefreshing(false);
            return;
        } else if (stationSpinner.getSelectedItemPosition() == 0) {
            showInfo(FontUtils.getLocaleString(R.string.ga_message_select_a_station, "ga_message_select_a_station"));
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // With no list loaded, the spinner reports no selection rather than position 0, so the
        // check above passes. This guard is what stops the lookup in that case.
        if (stations == null) {
            return;
        }
        TrainStatusData data = getTrainStatusData();

        // Indexing stations by spinner position works because TrainStationAdapter is built from
        // this same list.
        Station station = stations.get(stationSpinner.getSelectedItemPosition());
        int day = daySpinner.getSelectedItemPosition();

        // Set in the switch below: YS for position 0, TD for 1 and TM for 2. It is sent to the
        // server as DateType.
        String dayCode = "";

        boolean dayNotServed = true;

        if (statusRecyclerView.getAdapter() != null) {
            statusRecyclerView.setVisibility(View.GONE);
        }

        // Day spinner positions follow dayList: 0 is yesterday, 1 today, 2 tomorrow. After the
        // negation, dayNotServed is true when the station's Day list does not include the chosen
        // weekday, and that triggers the warning below.
        switch (day) {
            case 0:
                dayCode = "YS";
                dayNotServed = isDayListed(station.Day, yesterdayCode);
                dayNotServed = !dayNotServed;
                break;
            case 1:
                dayCode = "TD";
                dayNotServed = isDayListed(station.Day, todayCode);
                dayNotServed = !dayNotServed;
                break;
            case 2:
                dayCode = "TM";
                dayNotServed = isDayListed(station.Day, tomorrowCode);
                dayNotServed = !dayNotServed;
                break;
            default:
                dayNotServed = false;
                break;
        }


        // The warning puts the station's whole Day list into the message. For example, a station
        // served on "MON,THU" shows those days when Tuesday's date is picked.
        if (dayNotServed) {


            showWarning(String.format(FontUtils.getLocaleString(R.string.ga_message_error_train_touching_day, "ga_message_error_train_touching_day"), station.Day));

            swipeRefreshLayout.setRefreshing(false);
            return;
        }


        // Today always carries today's weekday code, whatever the chosen day is.
        data.Today = todayCode;

        data.DateType = dayCode;

        data.Station = station.Code;

        BaseHttpRequest baseHttpRequest;
        // isParseOnServer decides between two requests. One sends the whole payload as a single
        // "data" POST field to the backend, whose reply is read as a TrainStatusResponse. The
        // other posts the fields to the configured status URL and parses the returned HTML on the
        // device with TrainStatusDetailParser.
        if (isParseOnServer()) {
            baseHttpRequest = new BaseHttpRequest(mActivity, RequestParam.NONE, RequestMethod.POST, "http://www.backend.example/trainreporter/GetTrainStatus", false);
            baseHttpRequest.AddPostParam("data", data, true);
        } else {
            baseHttpRequest = new BaseHttpRequest(mActivity, RequestParam.NONE, RequestMethod.POST, BaseApplication.getInstance().getTrainReporterServerUrls().getTrainStatusDetail(), false, BaseHttpRequest.STRING_REQUEST);
            baseHttpRequest.setHtmlParser(new TrainStatusDetailParser());
            Helpers.addRequestParams(baseHttpRequest, 4, data);
        }

        try {
            baseHttpRequest.Execute(new IAsyncCallback() {
                @Override
                public void onComplete(BackendResponse response) {
                    // The refresh indicator is stopped in both onComplete and onError, so a pull
                    // does not leave it spinning.
                    swipeRefreshLayout.setRefreshing(false);
                    hideSoftKeyboard();
                    // Only a non-null response updates the list or shows an error.
                    if (response != null) {

                        TrainStatusResponse trainStatusResponse = null;

                        if (isParseOnServer()) {
                            try {
                                trainStatusResponse = response.getTypedObject(TrainStatusResponse.class);
                            } catch (ClassNotFoundException e) {
                                logException(e);
                                e.printStackTrace();
                            }
                        } else {

                            // In device-parsing mode the HTML parser's result is expected as the
                            // typed object. When there is none, the body is deserialized as a
                            // TrainStatusResponse instead.
                            if (response.getTypedObject() != null) {
                                trainStatusResponse = (TrainStatusResponse) response.getTypedObject();
                            } else {
                                try {
                                    trainStatusResponse = response.getTypedObject(TrainStatusResponse.class);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // On success the adapter is replaced with only the rows whose Key has
                        // visible text. For example, of three rows keyed "Station", " " and
                        // "Delay", two are shown.
                        if (trainStatusResponse != null && trainStatusResponse.IsSuccess) {
                            showFloatingButton(false);
                            mActivity.changeVisibilityOfOrderFood(View.VISIBLE, false);
                            logDebug(trainStatusResponse.Data);
                            ArrayList<TrainStatus> statuses = new ArrayList<>();
                            for (TrainStatus trainStatus : trainStatusResponse.Data) {
                                if (!TextUtils.isEmpty(trainStatus.Key) && !TextUtils.isEmpty(trainStatus.Key.trim())) {
                                    statuses.add(trainStatus);
                                }


                            }
                            logDebug(statuses);
                            TrainStatusAdapter trainStatusAdapter = new TrainStatusAdapter(mActivity, statuses);
                            statusRecyclerView.setAdapter(trainStatusAdapter);
                            statusRecyclerView.setVisibility(View.VISIBLE);
                            if (refreshRequested) {
                                showInfo(FontUtils.getLocaleString(R.string.ga_message_train_status_updated, "ga_message_train_status_updated"));
                                refreshRequested = false;
                            }

                        } else {
                            // A reply that failed or could not be read goes to
                            // getGenericErrorMessage, which receives the response even when it is
                            // null.
                            showError(Helpers.getGenericErrorMessage(trainStatusResponse));
                        }

                    }
                }

                @Override
                public void onError(ErrorData errorData) {
                    swipeRefreshLayout.setRefreshing(false);
                    handleError(errorData);
                }
            }, true, BaseApplication.getInstance().getRequestQueue());
        } catch (Exception e) {
            // Exceptions thrown while starting the request are logged together with the request
            // itself.
            logException(baseHttpRequest, e);
            logDebug(e);
        }


    }


    /**
     * Newer status path. It runs the same validation and weekday check as showStatus, then a
     * background task asks the enquiry page for the train on the chosen run date and forwards the
     * page data, with the train and station names, to the backend. doTask passes its result to
     * onCompleted through the trainStatusResponse and errorData fields.
     */
    private void showStatusV2() {
        hideFloatingAction();
        mActivity.changeVisibilityOfOrderFood(View.GONE, false);


        if (TextUtils.isEmpty(trainNumberInput.getText().toString())) {
            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
            swipeRefreshLayout.setRefreshing(false);
            return;
        } else if (stationSpinner.getSelectedItemPosition() == 0) {
            showInfo(FontUtils.getLocaleString(R.string.ga_message_select_a_station, "ga_message_select_a_station"));
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        if (stations == null) {
            return;
        }
        final TrainStatusData data = getTrainStatusData();
        final Station selectedStation = stations.get(stationSpinner.getSelectedItemPosition());
        int selectedDay = daySpinner.getSelectedItemPosition();
        boolean dayNotServed = true;

        if (statusRecyclerView.getAdapter() != null) {
            statusRecyclerView.setVisibility(View.GONE);
        }

        // Each case sends a date that getRunDate moves back by the station's ArrivalDayCount; the
        // request sends it as trainStartDate. For example, "Today" with ArrivalDayCount 1 sends
        // yesterday's date.
        switch (selectedDay) {
            case 0:
                dateToCheck = getRunDate("Yesterday", selectedStation.ArrivalDayCount);

                dayNotServed = isDayListed(selectedStation.Day, yesterdayCode);
                dayNotServed = !dayNotServed;
                break;
            case 1:

                dateToCheck = getRunDate("Today", selectedStation.ArrivalDayCount);

                dayNotServed = isDayListed(selectedStation.Day, todayCode);
                dayNotServed = !dayNotServed;
                break;
            case 2:
                dateToCheck = getRunDate("Tomorrow", selectedStation.ArrivalDayCount);

                dayNotServed = isDayListed(selectedStation.Day, tomorrowCode);
                dayNotServed = !dayNotServed;
                break;
            default:
                dayNotServed = false;
                break;
        }

        if (dayNotServed) {
            showWarning(String.format(FontUtils.getLocaleString(R.string.ga_message_error_train_touching_day, "ga_message_error_train_touching_day"), selectedStation.Day));
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Progress is shown only after validation passes, so the early returns above leave no
        // dialog open.
        showProgressDialog();
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                try {

                    // A fresh response and error are created for each lookup, so a result from an
                    // earlier run is never shown for this one.
                    trainStatusResponse = new TrainStatusResponse();
                    errorData = null;

                    // The request reuses the cookies field and the values from addSecrets. These
                    // are filled by getStationsListV2, so a V2 station-list lookup must have run
                    // before this one.
                    Connection connection = Jsoup.connect("https://enquiry.indianrail.gov.in/ntes/NTES")
                            .referrer("https://enquiry.indianrail.gov.in/ntes/NTES");


                    connection = getBaseConnection(connection);
                    connection = connection.data("action", "getTrainForDate", "trainNo", data.TrainNo, "trainStartDate", dateToCheck).cookies(cookies);
                    connection = addSecrets(connection);


                    Connection.Response forDate = connection.execute();
                    String html = forDate.body();
                    // A body containing "Invalid" becomes a specific error with
                    // setShowWebBrowser(false), carrying the message set here, and IsSuccess is
                    // set to false.
                    if (!TextUtils.isEmpty(html) && html.contains("Invalid")) {
                        trainStatusResponse.ErrorMessage = "Invalid train number or date";
                        trainStatusResponse.IsSuccess = false;
                        errorData = new ErrorData();
                        errorData.setErrorType(ErrorType.Specific);
                        errorData.setShowWebBrowser(false);
                        errorData.setMessage(trainStatusResponse.ErrorMessage);
                    }

                    else if (!TextUtils.isEmpty(html) && html.contains("trainRunningDataFound")) {
                        Map<String, String> parameters = getPostBody(html);
                        RequestFuture<String> future = RequestFuture.newFuture();

                        // getTrain and getStation look up master records. A null result makes the
                        // field reads below throw, and the catch block reports that as a generic
                        // error.
                        MasterTrain masterTrain = getTrain(data.TrainNo);
                        MasterStation masterStation = getStation(selectedStation.Code);

                        parameters.put("trainNo", masterTrain.Number);
                        parameters.put("trainName", masterTrain.Name);
                        parameters.put("stationCode", masterStation.Code);
                        parameters.put("stationName", masterStation.Name);

                        StringRequest stringRequest = new StringRequest("http://tr.backend.example/api/v1/monitors/train-status", Request.Method.POST, parameters, new HashMap<>(), future, future, null, BaseApplication.getInstance().getLogger());
                        BaseApplication.getInstance().getRequestQueue().add(stringRequest);

                        // Blocks until the Volley request finishes, for at most the retry policy's
                        // current timeout in milliseconds. If the time runs out, future.get throws
                        // and the catch block records a generic error.
                        String body = future.get(BaseApplication.getInstance().getDefaultRetryPolicy().getCurrentTimeout(), TimeUnit.MILLISECONDS);
                        logDebug(body);

                        // The body is wrapped as an HTTP 200 BackendResponse so its typed
                        // deserialization can be used. Success then depends on the backend's own
                        // IsSuccess value.
                        BackendResponse backendResponse = new BackendResponse(HttpURLConnection.HTTP_OK, body);
                        trainStatusResponse = backendResponse.getTypedObject(TrainStatusResponse.class);

                    } else {
                        // A page with neither marker keeps the fresh response object from the
                        // start of the task and records a generic error with the browser flag set.
                        errorData = new ErrorData();
                        errorData.setErrorType(ErrorType.Generic);
                        errorData.setShowWebBrowser(true);

                    }

                } catch (Exception e) {
                    logDebug(e);
                    logException(e);
                    errorData = new ErrorData();
                    errorData.setErrorType(ErrorType.Generic);
                    errorData.setShowWebBrowser(true);

                }
            }

            @Override
            public void onCompleted() {
                dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);


                // A null or unsuccessful response logs failure event 4 and passes errorData to
                // handleError. errorData is still null there when the backend answered but
                // reported failure.
                if (trainStatusResponse == null || !trainStatusResponse.IsSuccess) {
                    logFailureEvent(4);
                    handleError(errorData);
                } else {
                    showFloatingButton(false);
                    mActivity.changeVisibilityOfOrderFood(View.VISIBLE, false);
                    logSuccessEvent(4);
                    logDebug(trainStatusResponse.Data);
                    ArrayList<TrainStatus> statuses = new ArrayList<>();
                    // Applies the same blank-key filter as showStatus before the adapter is
                    // replaced.
                    for (TrainStatus trainStatus : trainStatusResponse.Data) {
                        if (!TextUtils.isEmpty(trainStatus.Key) && !TextUtils.isEmpty(trainStatus.Key.trim())) {
                            statuses.add(trainStatus);
                        }


                    }
                    logDebug(statuses);
                    TrainStatusAdapter trainStatusAdapter = new TrainStatusAdapter(mActivity, statuses);
                    statusRecyclerView.setAdapter(trainStatusAdapter);
                    statusRecyclerView.setVisibility(View.VISIBLE);
                    if (refreshRequested) {
                        showInfo(FontUtils.getLocaleString(R.string.ga_message_train_status_updated, "ga_message_train_status_updated"));
                        refreshRequested = false;
                    }
                }

            }
        });
    }

    /**
     * Newer station-list path. It resets cookies and errorData, then a background task makes up to
     * five attempts. Each attempt gets cookies and secret values, posts the train number to the
     * mobile page, requests the train data from the enquiry page, and sends a page with running
     * data to the backend. onCompleted sees the state the last attempt left.
     */
    private void getStationsListV2() {

        swipeRefreshLayout.setEnabled(true);
        spinnersLayout.setVisibility(View.GONE);

        hideSoftKeyboard();

        if (TextUtils.isEmpty(trainNumberInput.getText().toString())) {
            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
            return;
        }
        final TrainStatusData data = getTrainStatusData();
        cookies = new HashMap<>();
        showProgressDialog();
        errorData = null;
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {

                // Each attempt starts from a fresh TrainStationListResponse, so data from a failed
                // earlier attempt is not taken for success. An attempt whose values fail
                // isValidSecret is skipped without setting errorData.
                for (int i = 0; i < 5; i++) {
                    try {

                        trainStationListResponse = new TrainStationListResponse();
                        getCookiesAndSecrets();
                        if (!isValidSecret()) {
                            continue;
                        }

                        // Posts the train number to the mobile page with the session cookies. The
                        // response is not read.
                        Connection connection = Jsoup.connect("https://enquiry.indianrail.gov.in/mntes/")
                                .referrer("https://enquiry.indianrail.gov.in/mntes/");

                        connection = getBaseConnection(connection);
                        connection = connection.cookies(cookies)
                                .data("trainNo", data.TrainNo);
                        connection = addSecrets(connection);

                        connection.execute();


                        connection = Jsoup.connect("https://enquiry.indianrail.gov.in/ntes/NTES")
                                .referrer("https://enquiry.indianrail.gov.in/ntes/NTES");


                        connection = getBaseConnection(connection);
                        connection = connection.cookies(cookies)
                                .data("action", "getTrainData", "trainNo", data.TrainNo);
                        addSecrets(connection).execute();

                        Connection.Response trainData = connection.execute();
                        String html = trainData.body();
                        // A body containing "Invalid" ends the loop at once with a specific error
                        // and IsSuccess false.
                        if (!TextUtils.isEmpty(html) && html.contains("Invalid")) {
                            trainStationListResponse.ErrorMessage = "Invalid train number";
                            trainStationListResponse.IsSuccess = false;
                            errorData = new ErrorData();
                            errorData.setErrorType(ErrorType.Specific);
                            errorData.setShowWebBrowser(false);
                            errorData.setMessage(trainStationListResponse.ErrorMessage);
                            break;
                        }

                        // Only a page with running data is sent to the backend. A successful parse
                        // ends the loop; an unsuccessful one moves on to the next attempt, which
                        // fetches new cookies and secret values.
                        if (!TextUtils.isEmpty(html) && html.contains("trainRunningDataFound")) {
                            Map<String, String> parameters = getPostBody(html);
                            RequestFuture<String> future = RequestFuture.newFuture();

                            StringRequest stringRequest = new StringRequest("http://tr.backend.example/api/v1/monitors/station-list", Request.Method.POST, parameters, new HashMap<>(), future, future, null, BaseApplication.getInstance().getLogger());
                            BaseApplication.getInstance().getRequestQueue().add(stringRequest);

                            String body = future.get(BaseApplication.getInstance().getDefaultRetryPolicy().getCurrentTimeout(), TimeUnit.MILLISECONDS);
                            logDebug(body);

                            BackendResponse backendResponse = new BackendResponse(HttpURLConnection.HTTP_OK, body);
                            trainStationListResponse = backendResponse.getTypedObject(TrainStationListResponse.class);
                            logDebug(body);
                            if (trainStationListResponse != null && trainStationListResponse.IsSuccess) {
                                break;
                            }
                        } else {
                            // A page with neither marker records a generic error, and the loop
                            // goes on to the next attempt.
                            errorData = new ErrorData();
                            errorData.setErrorType(ErrorType.Generic);
                            errorData.setShowWebBrowser(true);

                        }


                    } catch (Exception ex) {
                        // Network failures, timeouts and parse errors also record a generic error,
                        // and the loop continues with the next attempt.
                        logDebug(ex);
                        logException(ex);
                        errorData = new ErrorData();
                        errorData.setErrorType(ErrorType.Generic);
                        errorData.setShowWebBrowser(true);

                    }

                }


            }

            @Override
            public void onCompleted() {

                dismissProgressDialog();
                // On failure, logs event 5 and a "Failure" analytics event with the train number
                // before handleError. On success, loads the stations into the spinner, shows the
                // spinners and enables pull-to-refresh.
                if (trainStationListResponse == null || !trainStationListResponse.IsSuccess) {
                    logFailureEvent(5);
                    logEvent(AnalyticsBundleBuilder.builder().with("search_term", data.TrainNo).with("origin", "Train Status").with("destination", "Failure").build());
                    handleError(errorData);
                } else {
                    trainStationListResponse.IsSuccess = true;
                    logSuccessEvent(5);
                    spinnersLayout.setVisibility(View.VISIBLE);
                    // The stations field and the spinner adapter are replaced together, so spinner
                    // positions stay aligned with the list the status lookups index.
                    stations = trainStationListResponse.Data;
                    TrainStationAdapter adapter = new TrainStationAdapter(mActivity, R.layout.r_custom_spinner, stations, resources);
                    stationSpinner.setAdapter(adapter);
                    swipeRefreshLayout.setEnabled(true);
                    logEvent(AnalyticsBundleBuilder.builder().with("search_term", data.TrainNo).with("origin", "Train Status").with("destination", "Success").build());
                }


            }
        });
    }

    /**
     * Returns today, yesterday or tomorrow, moved back by arrivalDayCount whole days and formatted
     * with simpleDateFormat. For example, "Today" with a count of 2 gives the date two days ago. A
     * count of zero or less moves nothing, and an unrecognized type gives the current date.
     */
    private String getRunDate(String type, int arrivalDayCount) {
        Date date = new Date();
        long toSubtract = 0;
        if (arrivalDayCount > 0) {
            // The 24L makes the product a long. In int arithmetic a count of 25 would overflow,
            // because 25 days is 2,160,000,000 ms, more than Integer.MAX_VALUE (2,147,483,647).
            toSubtract = arrivalDayCount * 24L * 60 * 60 * 1000;
        }
        if (type.equalsIgnoreCase("Today")) {
            date = new Date(System.currentTimeMillis() - toSubtract);
        } else if (type.equalsIgnoreCase("Yesterday")) {
            // Days are shifted in fixed spans of 86,400,000 ms from the current instant, and the
            // result is then formatted in the default time zone.
            date = new Date(System.currentTimeMillis() - (24 * 60 * 60 * 1000) - toSubtract);
        } else if (type.equalsIgnoreCase("Tomorrow")) {
            date = new Date(System.currentTimeMillis() + (24 * 60 * 60 * 1000) - toSubtract);
        }
        return simpleDateFormat.format(date);
    }

    /**
     * Older station-list path. One BaseHttpRequest is sent, and its reply is parsed by the backend
     * or on the device by TrainStatusStationListParser. A successful reply fills the station
     * spinner and reveals the spinners.
     */
    private void getStationsList() {

        swipeRefreshLayout.setEnabled(true);
        spinnersLayout.setVisibility(View.GONE);

        hideSoftKeyboard();

        if (TextUtils.isEmpty(trainNumberInput.getText().toString())) {
            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
            return;
        }
        final TrainStatusData data = getTrainStatusData();

        BaseHttpRequest baseHttpRequest;
        // Chooses the request with the same isParseOnServer rule as showStatus: either the whole
        // payload as one "data" field to the backend, or the fields posted to the configured list
        // URL with device-side HTML parsing.
        if (isParseOnServer()) {
            baseHttpRequest = new BaseHttpRequest(mActivity, RequestParam.NONE, RequestMethod.POST, "http://www.backend.example/trainreporter/GetStationListFromTrainStatus", false);
            baseHttpRequest.AddPostParam("data", data, true);
        } else {
            baseHttpRequest = new BaseHttpRequest(mActivity, RequestParam.NONE, RequestMethod.POST, BaseApplication.getInstance().getTrainReporterServerUrls().getTrainStatusStationList(), false, BaseHttpRequest.STRING_REQUEST);
            baseHttpRequest.setHtmlParser(new TrainStatusStationListParser());
            Helpers.addRequestParams(baseHttpRequest, 5, data);
        }

        try {
            baseHttpRequest.Execute(new IAsyncCallback() {
                @Override
                public void onComplete(BackendResponse response) {

                    hideSoftKeyboard();
                    if (response != null) {

                        TrainStationListResponse trainStationListResponse = null;
                        if (isParseOnServer()) {
                            try {
                                trainStationListResponse = response.getTypedObject(TrainStationListResponse.class);
                            } catch (ClassNotFoundException e) {
                                logException(e);
                                e.printStackTrace();
                            }
                        } else {
                            // As in showStatus, the parser's typed object is used first, and the
                            // body is deserialized as a TrainStationListResponse only when there
                            // is no typed object.
                            if (response.getTypedObject() != null) {
                                trainStationListResponse = (TrainStationListResponse) response.getTypedObject();
                            } else {
                                try {
                                    trainStationListResponse = response.getTypedObject(TrainStationListResponse.class);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The stations field and the spinner adapter are replaced together, so
                        // spinner positions keep matching the list the status lookups read.
                        if (trainStationListResponse != null && trainStationListResponse.IsSuccess) {
                            logSuccessEvent(5);
                            spinnersLayout.setVisibility(View.VISIBLE);
                            stations = trainStationListResponse.Data;
                            TrainStationAdapter adapter = new TrainStationAdapter(mActivity, R.layout.r_custom_spinner, stations, resources);
                            stationSpinner.setAdapter(adapter);
                            swipeRefreshLayout.setEnabled(true);
                            logEvent(AnalyticsBundleBuilder.builder().with("search_term", data.TrainNo).with("origin", "Train Status").with("destination", "Success").build());
                        } else {
                            logFailureEvent(5);
                            logEvent(AnalyticsBundleBuilder.builder().with("search_term", data.TrainNo).with("origin", "Train Status").with("destination", "Failure").build());
                            showError(Helpers.getGenericErrorMessage(trainStationListResponse));
                        }

                    }
                }

                @Override
                public void onError(ErrorData errorData) {
                    // Request errors log the same failure events as an unsuccessful reply, then go
                    // to handleError instead of the generic message.
                    logFailureEvent(5);
                    logEvent(AnalyticsBundleBuilder.builder().with("search_term", data.TrainNo).with("origin", "Train Status").with("destination", "Failure").build());
                    handleError(errorData);
                }
            }, true, BaseApplication.getInstance().getRequestQueue());
        } catch (Exception e) {
            logException(baseHttpRequest, e);
            e.printStackTrace();
        }


    }

    /**
     * Builds the payload every lookup starts from: the train number from Helpers.getNumeric plus
     * all three weekday codes. The status path adds the station and day fields.
     */
    private TrainStatusData getTrainStatusData() {
        String trainNo = Helpers.getNumeric(trainNumberInput.getText().toString());
        TrainStatusData data = new TrainStatusData();
        data.TrainNo = trainNo;
        data.DateYS = yesterdayCode;
        data.DateTD = todayCode;
        data.DateTM = tomorrowCode;
        return data;
    }


    /**
     * Stops the refresh indicator when the fragment pauses, so it is not still showing when the
     * user comes back.
     */
    @Override
    public void onPause() {
        swipeRefreshLayout.setRefreshing(false);

        super.onPause();
    }

    /**
     * Shows status rows as key and value pairs. The last row gets its own view type, but both
     * types inflate the same layout, so the rows look the same while being recycled in separate
     * pools.
     */
    static class TrainStatusAdapter extends RecyclerView.Adapter<ViewHolder> {

        private static final int ITEM_VIEW_TYPE_ITEM = 0;
        private static final int ITEM_VIEW_TYPE_LAST = 1;

        LayoutInflater inflater;

        ArrayList<TrainStatus> statuses;

        public TrainStatusAdapter(Context context, ArrayList<TrainStatus> trainStatuses) {
            this.inflater = LayoutInflater.from(context);
            statuses = trainStatuses;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == ITEM_VIEW_TYPE_LAST) {
                view = inflater.inflate(R.layout.r_train_status_normal, parent, false);
                return new ViewHolder(view);
            } else {
                view = inflater.inflate(R.layout.r_train_status_normal, parent, false);
                return new ViewHolder(view);
            }

        }

        /**
         * True only for the final index. With five rows, position 4 is the last.
         */
        public boolean isLast(int position) {

            return position == statuses.size() - 1;
        }

        @Override
        public int getItemViewType(int position) {
            return isLast(position) ? ITEM_VIEW_TYPE_LAST : ITEM_VIEW_TYPE_ITEM;
        }

        /**
         * Resets the value color before checking the text, because a recycled holder keeps the
         * color from its previous row. Matching ignores case, and "delayed" is checked before "no
         * delay". For example, "Delayed by 10 min" turns red and "No Delay" turns green; any other
         * text keeps the default color.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TrainStatus trainStatus = statuses.get(position);
            holder.keyText.setText(trainStatus.Key);
            holder.valueText.setText(trainStatus.Value);
            holder.valueText.setTextColor(ColorHelper.getInstance().getText());

            if (!TextUtils.isEmpty(trainStatus.Value)) {

                if (trainStatus.Value.toLowerCase().contains("delayed")) {
                    holder.valueText.setTextColor(ColorHelper.getInstance().getRed());
                } else if (trainStatus.Value.toLowerCase().contains("no delay")) {
                    holder.valueText.setTextColor(ColorHelper.getInstance().getGreen());
                }

            }
            // Asks the value view to lay out again after its text and color change, then runs the
            // row animation from Helpers.recyclerAnim.
            holder.requestLayout();
            Helpers.recyclerAnim(holder.itemView);


        }

        @Override
        public int getItemCount() {
            return statuses.size();
        }
    }

    /**
     * Caches the key and value TextViews of a row, so binding does not search the row on each
     * call.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView keyText;
        TextView valueText;

        public ViewHolder(final View itemView) {
            super(itemView);
            keyText = (TextView) itemView.findViewById(R.id.key);
            valueText = (TextView) itemView.findViewById(R.id.value);
        }

        public void requestLayout() {

            valueText.requestLayout();
        }
    }

    /**
     * Stored as the tag of each station row, so a recycled row can reuse its label without another
     * findViewById.
     */
    static class TrainStationViewHolder {
        TextView label;

        private TrainStationViewHolder() {
        }
    }

    /**
     * Spinner adapter for the station list. Both the closed view and the dropdown rows come from
     * getCustomView, and the closed view then adds an expand icon and a white background.
     */
    public static class TrainStationAdapter extends ArrayAdapter<Station> {
        public Resources res;
        LayoutInflater inflater;
        private Activity activity;
        private ArrayList<Station> data;

        public TrainStationAdapter(Activity activitySpinner, int textViewResourceId, ArrayList<Station> objects, Resources resLocal) {
            super(activitySpinner, textViewResourceId, objects);
            activity = activitySpinner;
            data = objects;
            res = resLocal;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // The closed spinner is always white, which overrides the tint getCustomView gives odd
            // positions, and it shows the expand arrow as the right-hand drawable.
            View view = getCustomView(position, convertView, parent);
            TextView label = (TextView) view.findViewById(R.id.text1);
            label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_expand, 0);
            view.setBackgroundColor(ColorHelper.getInstance().getWhite());
            return view;
        }

        /**
         * Reuses convertView and its cached holder when one is passed in; otherwise it inflates
         * r_custom_spinner and tags the row with a new holder. Rows alternate white and
         * primary-light by position, so positions 1 and 3 are tinted. The background is set to
         * white first because a recycled row may still carry the tint.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            TrainStationViewHolder holder;

            // Reads from the list passed to the constructor, which is the same list the fragment
            // indexes by spinner position.
            Station station = data.get(position);

            if (row == null) {
                row = inflater.inflate(R.layout.r_custom_spinner, parent, false);
                holder = new TrainStationViewHolder();

                holder.label = (TextView) row.findViewById(R.id.text1);

                row.setTag(holder);
            } else {
                holder = (TrainStationViewHolder) row.getTag();
            }

            row.setBackgroundColor(ColorHelper.getInstance().getWhite());
            if (position % 2 == 1) {
                row.setBackgroundColor(ColorHelper.getInstance().getPrimaryLight());
            }

            holder.label.setText(station.Name);
            return row;
        }


    }
}
