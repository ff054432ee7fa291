/*
 * Lets the user find trains passing a station within the next two or four hours and lists them.
 * The search button either reveals the input controls or, when they are shown, builds a
 * LiveStationsData payload and sends it by one of two paths chosen by an application setting.
 * liveStationV1 goes through BaseHttpRequest and getAsyncCallback. liveStationV2 queries a form
 * endpoint with Jsoup, forwards the reply to a backend, and retries. Both paths store the result
 * list in BaseApplication and call loadList, which binds the list to LiveStationsAdapter and
 * collapses the controls through toggle. Tapping a row opens an options dialog, and before the
 * chosen navigation the current inputs are saved in a BaseApplication bundle, which onCreateView
 * reads back once to restore the search.
 */
package com.renlatro.trainreporter.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.entities.ErrorType;
import com.renlatro.common.interfaces.IClickHandler;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.common.webrequesthandler.BackendResponse;
import com.renlatro.common.webrequesthandler.BaseHttpRequest;
import com.renlatro.common.webrequesthandler.IAsyncCallback;
import com.renlatro.common.webrequesthandler.RequestMethod;
import com.renlatro.common.webrequesthandler.RequestParam;
import com.renlatro.common.webrequesthandler.StringRequest;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.ColorHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.adapters.MasterStationAdapter;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.LiveStationDetail;
import com.renlatro.trainreporter.htmlparsers.LiveStationsFromEnquiryParser;
import com.renlatro.trainreporter.interfaces.IBackPressButtonHandler;
import com.renlatro.trainreporter.interfaces.IOptionSelectListener;
import com.renlatro.trainreporter.interfaces.ITrainSchedule;
import com.renlatro.trainreporter.payloads.LiveStationsData;
import com.renlatro.trainreporter.responses.LiveStationResponse;
import com.renlatro.trainreporter.ui.controls.RecyclerTouchListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class LiveStationsFragment extends BaseFragment {

    TextView searchButtonText;
    LinearLayout controlsLayout;
    View fragmentView;
    RadioButton twoHoursRadio, fourHoursRadio;
    AutoCompleteTextView fromStationInput, toStationInput;
    RecyclerView recyclerView;
    /**
     * Row last tapped or long-pressed. The option listener reads it, so the touch handler must set
     * it before the options dialog acts on a choice.
     */
    LiveStationDetail selectedStation;
    CardView searchButton;
    /**
     * True only between restoring a saved search in onCreateView and the next toggle, which then
     * forces the controls closed and clears the flag.
     */
    boolean isRestoredSearch;
    /**
     * Adapter holding the current results. Only loadList assigns it, and row touches index into
     * its list.
     */
    LiveStationsAdapter adapter;

    /**
     * Installs an empty adapter so the list can lay out before any search. The adapter field is
     * set later, when loadList binds real results.
     */
    void setupRecyclerView() {
        recyclerView = fragmentView.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(new LiveStationsAdapter(mActivity, new ArrayList<LiveStationDetail>()));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.f_livestations, container, false);

        setNavigationId(0);
        setFragmentType(14);

        super.onCreate(savedInstanceState);
        rootLinearLayout = fragmentView.findViewById(R.id.rootLinearLayout);

        setupRecyclerView();

        fromStationInput = fragmentView.findViewById(R.id.etFromStation);

        toStationInput = fragmentView.findViewById(R.id.etToStation);

        twoHoursRadio = fragmentView.findViewById(R.id.rb2Hours);
        fourHoursRadio = fragmentView.findViewById(R.id.rb4hours);

        // Each input gets its own MasterStationAdapter instance, so the two fields keep separate
        // suggestion state.
        MasterStationAdapter fromStationAdapter = new MasterStationAdapter(mActivity, R.layout.r_autocomplete, this);
        fromStationInput.setAdapter(fromStationAdapter);

        MasterStationAdapter toStationAdapter = new MasterStationAdapter(mActivity, R.layout.r_autocomplete, this);
        toStationInput.setAdapter(toStationAdapter);
        searchButtonText = fragmentView.findViewById(R.id.btnSearchText);

        // Handles the choice made in the dialog opened by a row tap. Every branch acts on
        // selectedStation, so it relies on the tap having set that field first.
        optionSelectListener = new IOptionSelectListener() {
            @Override
            public void onOptionSelect(int optionGroup, int optionNumber, OptionsFragment optionsFragment) {
                optionsFragment.dismiss();
                // Saves the inputs before navigating away, so the fragment rebuilt on return can
                // restore the same search.
                BaseApplication.getInstance().setLiveStationsBundle(getBackBundle());
                switch (optionNumber) {
                    case 2:
                        // Loads the schedule first and opens the schedule screen only from the
                        // success callback.
                        showTrainSchedule(selectedStation.TrainNumber, new ITrainSchedule() {
                            @Override
                            public void onSuccess(BaseObject trainScheduleResponse) {
                                showTrainDetails(selectedStation.TrainNumber);
                            }
                        });
                        break;
                    case 4:
                        // With an empty name only the number is sent; otherwise a value such as
                        // "12345-Some Express" is sent.
                        if (TextUtils.isEmpty(selectedStation.TrainName)) {
                            showTrainStatus(selectedStation.TrainNumber);
                        } else {
                            showTrainStatus(selectedStation.TrainNumber + "-" + selectedStation.TrainName);
                        }
                        break;
                    case 256:
                        startActivityFromURLForFoodOrder("live_stations", "", selectedStation.TrainNumber);
                        break;
                }

            }
        };

        // A tap stores the row and opens the options dialog; a long press copies "number-name" to
        // the clipboard. The position indexes the adapter set by loadList.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(mActivity, recyclerView, new IClickHandler() {
            @Override
            public void onItemClicked(View v, int position) {
                selectedStation = LiveStationsFragment.this.adapter.getArrayList().get(position);
                showOptionsDialog(position, 262);
            }

            @Override
            public void onItemLongClicked(View v, int position) {
                selectedStation = LiveStationsFragment.this.adapter.getArrayList().get(position);
                sendDataToClipBoard(selectedStation.TrainNumber + "-" + selectedStation.TrainName, FontUtils.getLocaleString(R.string.ga_message_clip_board_train_name, "ga_message_clip_board_train_name"));
            }

            @Override
            public void onButtonAction(View v, int position) {

            }
        }));

        controlsLayout = fragmentView.findViewById(R.id.controls);
        searchButton = fragmentView.findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results are hidden on every press, whether the press searches or only reveals
                // the controls.
                recyclerView.setVisibility(View.GONE);
                // When the controls are hidden, the first press only shows them; searching happens
                // on a press while they are visible.
                if (!controlsLayout.isShown()) {
                    toggle(controlsLayout);
                } else {
                    hideSoftKeyboard();
                    // Only the origin is required. An empty destination is sent as an empty
                    // string.
                    if (!TextUtils.isEmpty(fromStationInput.getText().toString())) {
                        // Keeps the text before the first hyphen, so "ABC - Some Station" becomes
                        // "ABC". Text without a hyphen is used whole after trimming.
                        String from = fromStationInput.getText().toString().split("-")[0].trim();
                        LiveStationsData liveStationsData = new LiveStationsData();
                        liveStationsData.FromStation = from;
                        {
                            int hours;
                            // Anything other than the two-hour button being checked, including
                            // neither button checked, searches four hours.
                            if (twoHoursRadio.isChecked()) {
                                hours = 2;
                            } else {
                                hours = 4;
                            }
                            liveStationsData.Hours = hours;
                        }
                        if (!TextUtils.isEmpty(toStationInput.getText().toString())) {
                            String to = toStationInput.getText().toString().split("-")[0].trim();
                            liveStationsData.ToStation = to;
                        } else {
                            liveStationsData.ToStation = "";
                        }
                        // The application setting picks the path, and both end in loadList on
                        // success.
                        if (!BaseApplication.getInstance().getApplicationSettings().isUseV2()) {
                            liveStationV1(liveStationsData);
                        } else {
                            liveStationV2(liveStationsData);
                        }
                    } else {
                        showWarning(FontUtils.getLocaleString(R.string.ga_message_error_fill_all_entries, "ga_message_error_fill_all_entries"));
                    }
                }
            }
        });

        // A bundle is present only when an option choice saved one before navigating away.
        Bundle bundle = BaseApplication.getInstance().getLiveStationsBundle();
        if (bundle != null) {
            fromStationInput.setText(bundle.getString("From"));
            toStationInput.setText(bundle.getString("To"));
            twoHoursRadio.setChecked(bundle.getBoolean("Is2Hours"));
            fourHoursRadio.setChecked(bundle.getBoolean("Is4Hours"));

            // Clearing the stored bundle means the restore happens once; a later fresh creation
            // starts with empty inputs.
            BaseApplication.getInstance().setLiveStationsBundle(null);
            isRestoredSearch = true;
            // Shows the list cached in BaseApplication without a network call. The flag set just
            // above makes the toggle inside loadList close the controls.
            loadList();
        }

        // Back press rebuilds this screen fresh instead of going back through the stack entry.
        iBackPressButtonHandler = new IBackPressButtonHandler() {
            @Override
            public void handleBackButton() {
                // With fewer than two fragments on the stack, nothing is popped and the press does
                // nothing here.
                if (BaseApplication.getInstance().getFragmentStack().size() < 2) {
                    return;
                }
                BaseApplication.getInstance().getFragmentStack().pop();
                loadFragment(new LiveStationsFragment(), 14, null);
            }
        };

        sendTrack();
        setKeyBoardHideListeners(new AutoCompleteTextView[]{toStationInput, fromStationInput}, null);
        setNativeAdd(fragmentView);
        return fragmentView;
    }

    /**
     * Sends the search through BaseHttpRequest. When isParseOnServer is true, the payload goes to
     * the backend as one "data" parameter. Otherwise Helpers adds form parameters for the
     * configured URL and LiveStationsFromEnquiryParser turns the HTML reply into the response
     * object.
     */
    private void liveStationV1(LiveStationsData liveStationsData) {
        BaseHttpRequest request = null;
        if (isParseOnServer()) {
            request = new BaseHttpRequest(mActivity, RequestParam.NONE, RequestMethod.POST, "http://www.app-backend.example/api/GetLiveTrains", false);
            request.AddPostParam("data", liveStationsData, true);
        } else {
            request = new BaseHttpRequest(mActivity, RequestParam.NONE, RequestMethod.POST, BaseApplication.getInstance().getTrainReporterServerUrls().getTrainLiveStation(), false, BaseHttpRequest.STRING_REQUEST);
            request.setHtmlParser(new LiveStationsFromEnquiryParser());
            Helpers.addRequestParams(request, 8, liveStationsData);
        }
        try {
            // Reply outcomes reach getAsyncCallback(false). Exceptions thrown while starting the
            // request are only logged here.
            request.Execute(getAsyncCallback(false), true, BaseApplication.getInstance().getRequestQueue());
            Helpers.logDebug("Headers: " + request.getHeaders());
        } catch (Exception e) {
            logDebug(e);
            logException(e);
        }
    }

    /**
     * Runs the search as a long task. Each attempt fetches cookies and secrets, posts the query
     * form with Jsoup, and, when the reply holds results, relays the reply to the backend for
     * parsing. Results and errors are passed to onCompleted.
     */
    private void liveStationV2(final LiveStationsData data) {
        // Starts each search with an empty cookie map, which getCookiesAndSecrets fills and the
        // query connection then sends.
        cookies = new HashMap<>();
        showProgressDialog();
        // One-element arrays let the anonymous task write values that onCompleted reads
        // afterwards.
        final ErrorData[] errorData = new ErrorData[1];
        final LiveStationResponse[] response = new LiveStationResponse[1];
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                int count = 0;
                // At most five attempts. Each failing path adds one to count, an explicit
                // rejection breaks out, and a successful backend reply returns at once.
                while (count < 5) {
                    try {
                        // Each attempt starts from a fresh response, so a failed attempt's object
                        // does not carry over.
                        response[0] = new LiveStationResponse();
                        {
                            getCookiesAndSecrets();

                            // An invalid secret uses up an attempt and skips the query entirely.
                            if (!isValidSecret()) {
                                count += 1;
                                continue;
                            }

                        }
                        Connection connection = Jsoup.connect("https://enquiry.indianrail.gov.in/ntes/NTES").referrer("https://enquiry.indianrail.gov.in/ntes/NTES");
                        connection = getBaseConnection(connection).cookies(cookies);

                        Connection.Response ntesResponse;
                        // Hours goes as text, for example "2", and the destination may be the
                        // empty string.
                        connection = connection.data("action", "getTrainsViaStn", "viaStn", data.FromStation, "toStn", data.ToStation, "withinHrs", "" + data.Hours, "trainType", "ALL");
                        // Attaches the values fetched by getCookiesAndSecrets to this query.
                        connection = addSecrets(connection);
                        ntesResponse = connection.execute();
                        String responseString = ntesResponse.body();
                        // A body mentioning "Invalid" gives a specific error with no browser
                        // option.
                        if (!TextUtils.isEmpty(responseString) && responseString.contains("Invalid")) {
                            response[0].ErrorMessage = "Invalid data";
                            response[0].IsSuccess = false;
                            errorData[0] = new ErrorData();
                            errorData[0].setErrorType(ErrorType.Specific);
                            errorData[0].setShowWebBrowser(false);
                            errorData[0].setMessage(response[0].ErrorMessage);
                            // an explicit rejection is not retried
                            break;
                        } else if (!TextUtils.isEmpty(responseString) && responseString.contains("trainRunningDataFound")) {
                            // The page body is turned into form parameters and posted to the
                            // backend, which answers with the LiveStationResponse JSON.
                            Map<String, String> parameters = getPostBody(responseString);
                            RequestFuture<String> future = RequestFuture.newFuture();
                            StringRequest request = new StringRequest("http://api.app-backend.example/api/v1/monitors/live-trains", Request.Method.POST, parameters, new HashMap<String, String>(), future, future, null, BaseApplication.getInstance().getLogger());
                            BaseApplication.getInstance().getRequestQueue().add(request);
                            // Blocks until the queued Volley request answers or the retry policy's
                            // current timeout in milliseconds runs out. A timeout throws and lands
                            // in the catch, costing an attempt.
                            String body = future.get(BaseApplication.getInstance().getDefaultRetryPolicy().getCurrentTimeout(), TimeUnit.MILLISECONDS);
                            logDebug(body);

                            // Wraps the body as a 200 reply so the usual BackendResponse
                            // deserialisation can be reused.
                            BackendResponse backendResponse = new BackendResponse(HttpURLConnection.HTTP_OK, body);
                            response[0] = backendResponse.getTypedObject(LiveStationResponse.class);

                            logDebug(body);
                            // Only a non-null reply with IsSuccess ends the loop; anything else
                            // falls through to count one more attempt.
                            if (response[0] != null && response[0].IsSuccess) {
                                return;
                            }
                        } else {
                            // Any other body gives a generic error that offers the web browser.
                            errorData[0] = new ErrorData();
                            errorData[0].setErrorType(ErrorType.Generic);
                            errorData[0].setShowWebBrowser(true);
                        }
                        count += 1;
                    } catch (Exception e) {
                        // Any exception gives a generic error and uses up an attempt, so a network
                        // failure is retried until the five attempts are used.
                        logDebug(e);
                        logException(e);
                        errorData[0] = new ErrorData();
                        errorData[0].setErrorType(ErrorType.Generic);
                        errorData[0].setShowWebBrowser(true);
                        count += 1;
                    }
                }
            }

            @Override
            public void onCompleted() {
                dismissProgressDialog();
                if (response[0] == null || !response[0].IsSuccess) {
                    handleError(errorData[0]);
                    logFailureEvent(8);
                } else {
                    logSuccessEvent(7);
                    String message = null;
                    int count = response[0].Data.size();
                    // Picks the message by result count: 0 and 1 have fixed texts, and 7 fills the
                    // multiple-trains format with "7".
                    switch (count) {
                        case 0:
                            message = FontUtils.getLocaleString(R.string.ga_message_no_train_found, "ga_message_no_train_found");
                            break;
                        case 1:
                            message = FontUtils.getLocaleString(R.string.ga_message_one_train_found, "ga_message_one_train_found");
                            break;
                        default:
                            message = String.format(FontUtils.getLocaleString(R.string.ga_message_multiple_trains_found, "ga_message_multiple_trains_found"), Integer.toString(count));
                            break;
                    }
                    showInfo(message);
                    logSuccessEvent(8);
                    // Stores the list first because loadList reads it back from BaseApplication.
                    BaseApplication.getInstance().setLiveStationDetailsList(response[0].Data);
                    loadList();
                    response[0].IsSuccess = true;
                }
            }
        });
    }

    /**
     * Builds the callback for liveStationV1. isMaster only decides whether onError reports the
     * error, and this fragment passes false, so errors are always shown.
     */
    private IAsyncCallback getAsyncCallback(final boolean isMaster) {
        return new IAsyncCallback() {
            @Override
            public void onComplete(final BackendResponse response) {
                // A null response is ignored: no message, no list change.
                if (response != null) {
                    LiveStationResponse liveStationResponse = null;
                    try {
                        // Server-side parsing returns JSON to deserialise. Local parsing usually
                        // leaves an object already built by the HTML parser, with deserialisation
                        // as the fallback.
                        if (isParseOnServer()) {
                            try {
                                liveStationResponse = response.getTypedObject(LiveStationResponse.class);
                            } catch (ClassNotFoundException e) {
                                logException(e);
                            }
                        } else {
                            if (response.getTypedObject() != null) {
                                liveStationResponse = (LiveStationResponse) response.getTypedObject();
                            } else {
                                try {
                                    liveStationResponse = response.getTypedObject(LiveStationResponse.class);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (liveStationResponse != null && liveStationResponse.IsSuccess) {
                            // On success the results are also passed to startMasterTrainUploader
                            // before being shown.
                            startMasterTrainUploader(liveStationResponse);
                            String message = null;
                            int count = liveStationResponse.Data.size();
                            switch (count) {
                                case 0:
                                    message = FontUtils.getLocaleString(R.string.ga_message_no_train_found, "ga_message_no_train_found");
                                    break;
                                case 1:
                                    message = FontUtils.getLocaleString(R.string.ga_message_one_train_found, "ga_message_one_train_found");
                                    break;
                                default:
                                    // Same count rule as in liveStationV2: 0 and 1 use fixed
                                    // texts, and larger counts are formatted into the plural
                                    // message.
                                    message = String.format(FontUtils.getLocaleString(R.string.ga_message_multiple_trains_found, "ga_message_multiple_trains_found"), Integer.toString(count));
                                    break;
                            }
                            showInfo(message);
                            logSuccessEvent(8);
                            BaseApplication.getInstance().setLiveStationDetailsList(liveStationResponse.Data);
                            loadList();
                        } else {
                            logFailureEvent(8);
                            // A null or unsuccessful response shows a generic message built from
                            // it.
                            showError(Helpers.getGenericErrorMessage(liveStationResponse));
                        }
                        hideSoftKeyboard();
                    } catch (Exception e) {
                        logFailureEvent(8);
                        showError(Helpers.getGenericErrorMessage(""));
                        logException(e);
                    }
                }
            }

            @Override
            public void onError(ErrorData errorData) {
                // Only non-master callbacks surface the error to the user.
                if (!isMaster) {
                    handleError(errorData);
                }
            }
        };
    }

    /**
     * Collapses or expands the controls and relabels the button. A restored search always
     * collapses and clears the flag; otherwise visible controls collapse and hidden ones expand.
     * Called after results load, this normally hides the form; called from the button with the
     * form hidden, it shows it.
     */
    private void toggle(LinearLayout controlsLayout) {
        if (isRestoredSearch) {
            searchButtonText.setText(FontUtils.getLocaleString(R.string.ga_newSearch, "ga_newSearch"));
            controlsLayout.setVisibility(View.GONE);
            Helpers.slideUp(mActivity, controlsLayout);
            isRestoredSearch = false;
        } else if (controlsLayout.isShown()) {
            searchButtonText.setText(FontUtils.getLocaleString(R.string.ga_newSearch, "ga_newSearch"));
            controlsLayout.setVisibility(View.GONE);
            Helpers.slideUp(mActivity, controlsLayout);
        } else {
            searchButtonText.setText(FontUtils.getLocaleString(R.string.ga_search, "ga_search"));
            controlsLayout.setVisibility(View.VISIBLE);
            Helpers.slideDown(mActivity, controlsLayout);
        }
    }

    /**
     * Binds the list cached in BaseApplication to a new adapter, shows it, then toggles the
     * controls. The same cached list lets a restored search display without refetching.
     */
    private void loadList() {
        // Does nothing when no list has been stored, leaving the controls and results as they are.
        if (BaseApplication.getInstance().getLiveStationDetailsList() != null) {
            adapter = new LiveStationsAdapter(mActivity, BaseApplication.getInstance().getLiveStationDetailsList());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            toggle(controlsLayout);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Keys and values here must match what onCreateView reads when restoring.
     */
    private Bundle getBackBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("From", fromStationInput.getText().toString());
        bundle.putString("To", toStationInput.getText().toString());
        bundle.putBoolean("Is2Hours", twoHoursRadio.isChecked());
        bundle.putBoolean("Is4Hours", fourHoursRadio.isChecked());
        return bundle;
    }

    private void showTrainDetails(String trainNumber) {
        loadTrainScheduleFragment(trainNumber);
    }

    /**
     * Binds LiveStationDetail rows, colouring timing fields by their delay flags.
     */
    static class LiveStationsAdapter extends RecyclerView.Adapter<ViewHolder> {
        private LayoutInflater inflater;
        ArrayList<LiveStationDetail> stationDetails;
        /**
         * Colours are read once, when the adapter is built, and reused for every row.
         */
        int Red, Green;

        // data is passed into the constructor
        public LiveStationsAdapter(Context context, ArrayList<LiveStationDetail> data) {
            this.inflater = LayoutInflater.from(context);
            this.stationDetails = data;
            Red = ColorHelper.getInstance().getRed();
            Green = ColorHelper.getInstance().getGreen();
        }

        public ArrayList<LiveStationDetail> getArrayList() {
            return this.stationDetails;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.r_livestations, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            LiveStationDetail stationDetail = stationDetails.get(position);
            // Shows the name followed by the number in brackets, for example "Some Express
            // (12345)".
            holder.trainNumberText.setText(stationDetail.TrainName + " (" + stationDetail.TrainNumber + ")");
            holder.staText.setText(stationDetail.STA);
            holder.stdText.setText(stationDetail.STD);
            holder.etaText.setText(stationDetail.ETA);
            // Each delay flag picks its field's colour: true gives red, false gives green.
            holder.etaText.setTextColor(stationDetail.IsETADelayed ? Red : Green);
            holder.etdText.setText(stationDetail.ETD);
            holder.etdText.setTextColor(stationDetail.IsETDDelayed ? Red : Green);
            holder.arrivalDelayText.setText(stationDetail.ArrivalDelay);
            holder.arrivalDelayText.setTextColor(stationDetail.IsArrivalDelay ? Red : Green);
            holder.departureDelayText.setText(stationDetail.DepartureDelay);
            holder.departureDelayText.setTextColor(stationDetail.IsDepartureDelay ? Red : Green);
            holder.platformText.setText(stationDetail.PlatForm);
            // Animates the row on every bind, including when a recycled view is rebound.
            Helpers.recyclerAnim(holder.itemView);
        }

        @Override
        public int getItemCount() {
            return stationDetails.size();
        }
    }

    /**
     * Caches the row's text views so binding avoids repeated findViewById lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView trainNumberText, staText, stdText, etaText, etdText, arrivalDelayText, departureDelayText, platformText;

        public ViewHolder(View itemView) {
            super(itemView);
            trainNumberText = itemView.findViewById(R.id.trainNumber);
            staText = itemView.findViewById(R.id.sta);
            stdText = itemView.findViewById(R.id.std);
            etaText = itemView.findViewById(R.id.eta);
            etdText = itemView.findViewById(R.id.etd);
            arrivalDelayText = itemView.findViewById(R.id.delayA);
            departureDelayText = itemView.findViewById(R.id.delayD);
            platformText = itemView.findViewById(R.id.platform);
        }
    }

}
