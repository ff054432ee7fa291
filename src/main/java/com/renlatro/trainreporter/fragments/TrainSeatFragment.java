/*
 * Lets the user pick source and destination stations, a train, a travel class, a quota and a date,
 * then fetches and shows seat availability for that query. onCreateView sets up every widget:
 * spinner adapters with default selections, autocomplete adapters, a bounded date picker, and the
 * search button. The search button's listener builds a TrainSeatAvailabilityData, runs the fetch
 * through TaskHelper, and sends the resulting TrainSeatEvent either to error handling or to
 * showTrainSeat. Values passed in the fragment arguments are copied into the widgets and trigger
 * an immediate search. A second listener, stored in onClickListener, switches on the integer tag
 * of the clicked view to open train status, the fare screen, the schedule or a food-order page for
 * the typed train.
 */
package com.renlatro.trainreporter.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.helpers.DateTimeUtils;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.StatusHelper;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.adapters.MasterStationAdapter;
import com.renlatro.trainreporter.adapters.MasterTrainAdapter;
import com.renlatro.trainreporter.adapters.SpinnerAdapter;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.AnalyticsBundleBuilder;
import com.renlatro.trainreporter.entities.TrainSchedule;
import com.renlatro.trainreporter.entities.TrainSeatAvailability;
import com.renlatro.trainreporter.events.TrainSeatEvent;
import com.renlatro.trainreporter.interfaces.ITrainSchedule;
import com.renlatro.trainreporter.payloads.TrainSeatAvailabilityData;
import com.renlatro.trainreporter.responses.TrainSeatResponse;

import java.util.Calendar;

import org.joda.time.DateTime;

public class TrainSeatFragment extends BaseFragment {
    View fragmentView;

    AutoCompleteTextView fromStation;
    AutoCompleteTextView toStation;

    AutoCompleteTextView trainSearch;
    Spinner classSpinner;
    Spinner quotaSpinner;

    EditText dateInput;
    CardView searchButton;

    TextView seatDate;
    TextView availabilityText;

    LinearLayout resultLayout;

    /**
     * Builds a Calendar from the picked year, month and day. DatePicker and Calendar both use
     * zero-based months, so the month passes through unchanged. The time of day stays at the
     * current time because the Calendar from getInstance is not cleared. The formatted date
     * replaces the text in dateInput.
     */
    private DatePickerDialog.OnDateSetListener setListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar minStartDate = Calendar.getInstance();
            minStartDate.set(year, month, dayOfMonth);
            dateInput.setText(DateTimeUtils.getDate(new DateTime(minStartDate.getTimeInMillis())));
            hideSoftKeyboard();
        }
    };

    /**
     * Hides the keyboard whenever the picker closes, so it is hidden after a cancel as well as
     * after a date is chosen.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            hideSoftKeyboard();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.f_trainseatdetails, container, false);
        setNavigationId(0);
        setFragmentType(11);
        super.onCreate(savedInstanceState);
//      edit text
        fromStation = (AutoCompleteTextView) fragmentView.findViewById(R.id.etFromStation);
        toStation = (AutoCompleteTextView) fragmentView.findViewById(R.id.etToStation);
        trainSearch = (AutoCompleteTextView) fragmentView.findViewById(R.id.etSearch);
//      spinners
        classSpinner = (Spinner) fragmentView.findViewById(R.id.spinner);
        quotaSpinner = (Spinner) fragmentView.findViewById(R.id.spinnerQuota);

        // The class and quota spinners start on the sleeper-class and general-quota entries, which
        // are looked up by their localized labels. Those labels must therefore match entries in
        // the lists BaseApplication returns.
        SpinnerAdapter classAdapater = new SpinnerAdapter(mActivity, R.layout.r_spinner, BaseApplication.getInstance().getClassesWithoutAll());
        classAdapater.setDropDownViewResource(R.layout.spinner_row_item);
        classSpinner.setAdapter(classAdapater);
        classSpinner.setSelection(classAdapater.getPosition(FontUtils.getLocaleString(R.string.ga_tr_sleeper_class, "ga_tr_sleeper_class")));

        SpinnerAdapter quotaAdapater = new SpinnerAdapter(mActivity, R.layout.r_spinner, BaseApplication.getInstance().getQuota());
        quotaAdapater.setDropDownViewResource(R.layout.spinner_row_item);
        quotaSpinner.setAdapter(quotaAdapater);
        quotaSpinner.setSelection(quotaAdapater.getPosition(FontUtils.getLocaleString(R.string.ga_tr_quota_general, "ga_tr_quota_general")));


        rootLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.rootLinearLayout);
        availabilityText = (TextView) fragmentView.findViewById(R.id.availability);
        seatDate = (TextView) fragmentView.findViewById(R.id.etJourneyDate);

        MasterStationAdapter fromStationAdapter = new MasterStationAdapter(mActivity, R.layout.r_autocomplete, this);
        fromStation.setAdapter(fromStationAdapter);

        MasterStationAdapter toStationAdapter = new MasterStationAdapter(mActivity, R.layout.r_autocomplete, this);
        toStation.setAdapter(toStationAdapter);

        resultLayout = (LinearLayout) fragmentView.findViewById(R.id.resultlayout);
        MasterTrainAdapter trainSearchAdapter = new MasterTrainAdapter(mActivity, R.layout.r_train_autocomplete, this);
        trainSearch.setAdapter(trainSearchAdapter);
        // Results stay hidden until a search succeeds; in this class only showTrainSeat makes them
        // visible.
        resultLayout.setVisibility(View.GONE);


        dateInput = (EditText) fragmentView.findViewById(R.id.etDate);
        // The field starts on today's date. The picker is bounded by the current moment and by now
        // plus the number of days allowed in the application settings; for example, 120 allowed
        // days gives today through 120 days ahead.
        dateInput.setText(DateTimeUtils.getDate(new DateTime()));
        //Date picker config
        setDateDialogOnEditText(dateInput, setListener, dismissListener,
                new DateTime(),
                new DateTime(),
                new DateTime().plusDays(BaseApplication.getInstance().getApplicationSettings().getAllowedNumberOfDays()), DISPLAY_DATE);

        searchButton = (CardView) fragmentView.findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Old results are hidden first, so a failed search never leaves the previous
                    // answer on screen.
                    resultLayout.setVisibility(View.GONE);
                    hideSoftKeyboard();
                    hideFloatingAction();

                    // A null result is treated as incomplete input and leads to the
                    // fill-all-entries warning instead of a request.
                    final TrainSeatAvailabilityData availabilityData = getTrainSeatAvailabilityData(fromStation, toStation, trainSearch, dateInput, classSpinner, quotaSpinner);

                    if (availabilityData != null) {

                        // The one-element array lets doTask hand its TrainSeatEvent to
                        // onCompleted, because both anonymous methods can only capture effectively
                        // final locals. onCompleted reads slot 0, so it depends on doTask having
                        // filled it.
                        final TrainSeatEvent[] eventHolder = new TrainSeatEvent[1];
                        setProgressDialog();
                        showProgressDialog();

                        TaskHelper.runLongTask(new ILongTask() {
                            @Override
                            public void doTask() {
                                eventHolder[0] = StatusHelper.fetchSeatStatus(availabilityData);
                            }

                            @Override
                            public void onCompleted() {
                                dismissProgressDialog();
                                final TrainSeatEvent event = eventHolder[0];
                                // Three outcomes share the same analytics bundle, keyed by train
                                // number with origin "Seat". An event error goes to handleError
                                // with the event's error data. A missing or unsuccessful response
                                // shows a generic message built from that response. Only a
                                // successful response logs "Success", shows the floating button
                                // and displays the data.
                                if (event.isErrorOccurred()) {
                                    final Bundle postData = AnalyticsBundleBuilder.builder()
                                            .with("search_term", availabilityData.TrainNumber)
                                            .with("origin", "Seat")
                                            .with("destination", "Failure")
                                            .build();
                                    logEvent(postData);
                                    hideFloatingAction();
                                    logFailureEvent(2);
                                    handleError(event.getErrorData());
                                    return;
                                }

                                final TrainSeatResponse response = event.getStatusResponse();
                                if (response == null || !response.IsSuccess) {
                                    logFailureEvent(2);
                                    final Bundle postData = AnalyticsBundleBuilder.builder()
                                            .with("search_term", availabilityData.TrainNumber)
                                            .with("origin", "Seat")
                                            .with("destination", "Failure")
                                            .build();
                                    logEvent(postData);
                                    showError(Helpers.getGenericErrorMessage(response));
                                    return;
                                }

                                final Bundle postData = AnalyticsBundleBuilder.builder()
                                        .with("search_term", availabilityData.TrainNumber)
                                        .with("origin", "Seat")
                                        .with("destination", "Success")
                                        .build();
                                logEvent(postData);
                                logSuccessEvent(2);
                                showFloatingButton(false);
                                showTrainSeat(response.Data);
                            }
                        });
                    } else {
                        showWarning(FontUtils.getLocaleString(R.string.ga_message_error_fill_all_entries, "ga_message_error_fill_all_entries"));
                    }
                } catch (Exception e) {
                    showError(FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error"));
                    logException(e);
                }
            }
        });

        // This must follow the search button setup. When the arguments filled the fields,
        // callOnClick fires the listener registered above, so the search runs straight away.
        if (setDetailsFromBundleForFairAndSeatFragments(fromStation, toStation, trainSearch, dateInput, classSpinner, quotaSpinner, classAdapater, quotaAdapater)) {
            searchButton.callOnClick();
        }
        setClearButtonForAutoCompleteTextView(trainSearch, false, null, 5);
        // The listener is stored in onClickListener, inherited from BaseFragment, and casts each
        // clicked view's tag to int, so every view routed here needs an Integer tag. Tags other
        // than the four handled cases do nothing.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = (int) v.getTag();
                String trainInput = trainSearch.getText().toString();
                closeFloatingAction(false);
                switch (viewId) {
                    case 32:
                        if (!TextUtils.isEmpty(trainInput)) {
                            // The input is split on "-": "12345-ABC" gives train "12345" and
                            // name "ABC". With more than one "-", the name part is dropped.
                            String[] splitTrain = trainInput.split("-");
                            String trainNumber = splitTrain[0];
                            String trainName = "";
                            if (splitTrain.length == 2) {
                                trainName = splitTrain[1];
                            }

                            if (TextUtils.isEmpty(trainName)) {
                                showTrainStatus(trainNumber);
                            } else {
                                showTrainStatus(trainNumber + "-" + trainName);
                            }
                        } else {
                            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
                        }
                        break;
                    case 256: {
                        // A null bundle means the entries are incomplete; otherwise the same query
                        // is carried over to TrainFareFragment.
                        Bundle bundle = setDetailBundleForFairAndSeatFragments(fromStation, toStation, trainSearch, dateInput, classSpinner, quotaSpinner);
                        if (bundle != null) {
                            TrainFareFragment trainFareFragment = new TrainFareFragment();
                            loadFragment(trainFareFragment, 12, bundle);
                        } else {
                            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_fill_all_entries, "ga_message_error_fill_all_entries"));
                        }
                        break;
                    }
                    case 128: {
                        if (!TextUtils.isEmpty(trainInput)) {
                            String[] splitTrain = trainInput.split("-");
                            // Only the digits of the part before the first "-" are kept, so
                            // "12345A-Name" yields "12345". The schedule callback then opens the
                            // schedule screen for the train number in the response.
                            String trainNumber = splitTrain[0].replaceAll("[^0-9]", "");

                            showTrainSchedule(trainNumber, new ITrainSchedule() {
                                @Override
                                public void onSuccess(BaseObject response) {
                                    TrainSchedule data = (TrainSchedule) response;
                                    loadTrainScheduleFragment(data.TrainNo);
                                }
                            });
                        } else {
                            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
                        }
                        break;
                    }
                    case 1024: {
                        if (!TextUtils.isEmpty(trainInput)) {
                            String[] splitTrain = trainInput.split("-");
                            // Uses the same digit extraction as the schedule case, and sends the
                            // train number to the food-order page with an empty source.
                            String trainNumber = splitTrain[0].replaceAll("[^0-9]", "");
                            String source = "";
                            startActivityFromURLForFoodOrder("seat_details", source, trainNumber);
                        } else {
                            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
                        }
                        break;
                    }
                }
            }
        };

        sendTrack();
        setKeyBoardHideListeners(new AutoCompleteTextView[]{trainSearch, toStation, fromStation}, new Spinner[]{classSpinner, quotaSpinner});
        setNativeAdd(fragmentView);

        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs after a successful search: it reveals the result area and fills in the returned date
     * and availability text.
     */
    public void showTrainSeat(TrainSeatAvailability trainSeatAvailability) {
        resultLayout.setVisibility(View.VISIBLE);
        seatDate.setText(trainSeatAvailability.SeatDate);
        availabilityText.setText(trainSeatAvailability.Availability);
    }
}
