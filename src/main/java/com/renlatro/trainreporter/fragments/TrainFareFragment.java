/*
 * Provides a screen where the user picks a source and destination station, a train, a travel date,
 * a class and a quota, then fetches and lists the fare for that journey. onCreateView wires every
 * input, its adapter and its listeners. The search card's click handler turns the inputs into a
 * seat-availability payload and runs the fare fetch as a long task. On completion it either
 * reports an error or hands the fare detail to showTrainFair, which fills a list whose header
 * shows the train type and distance. toggle keeps the input panel and the collapsed controls card
 * mutually exclusive on screen, and a separate click listener routes floating-action options for
 * the typed train to status, seat, schedule or food-order screens.
 */
package com.renlatro.trainreporter.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.renlatro.trainreporter.entities.TrainFareDetail;
import com.renlatro.trainreporter.entities.TrainSchedule;
import com.renlatro.trainreporter.events.TrainFareEvent;
import com.renlatro.trainreporter.interfaces.ITrainSchedule;
import com.renlatro.trainreporter.payloads.TrainSeatAvailabilityData;
import com.renlatro.trainreporter.responses.TrainFareResponse;

import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

public class TrainFareFragment extends BaseFragment {


    /**
     * The view fields are assigned once in onCreateView and then read by the listeners and by
     * showTrainFair, so they must not be used before that method has run.
     */
    View fragmentView;
    AutoCompleteTextView fromStation;
    AutoCompleteTextView toStation;
    AutoCompleteTextView searchText;
    Spinner classSpinner;
    Spinner quotaSpinner;
    EditText dateField;
    CardView searchCard;
    TextView trainTypeView;
    TextView distanceView;
    ListView fareListView;
    CardView controlsCard;
    LinearLayout controlsLayout;

    /**
     * Calendar.set keeps the current time-of-day and takes a zero-based month, as DatePicker
     * supplies it. The picked date is then formatted back into dateField in the same way as the
     * default value.
     */
    private DatePickerDialog.OnDateSetListener setListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);

            dateField.setText(DateTimeUtils.getDate(new DateTime(c.getTimeInMillis())));
            hideSoftKeyboard();
        }
    };
    /**
     * Closing the date dialog without choosing a date still hides the keyboard, which onDateSet
     * would otherwise do.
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

        // The layout is inflated unattached because the framework attaches the view that
        // onCreateView returns.
        fragmentView = inflater.inflate(R.layout.f_train_fair, container,
                false);
        setNavigationId(0);
        setFragmentType(12);
        super.onCreate(savedInstanceState);


        fromStation = (AutoCompleteTextView) fragmentView.findViewById(R.id.etFromStation);
        toStation = (AutoCompleteTextView) fragmentView.findViewById(R.id.etToStation);
        searchText = (AutoCompleteTextView) fragmentView.findViewById(R.id.etSearch);
        classSpinner = (Spinner) fragmentView.findViewById(R.id.spinner);
        quotaSpinner = (Spinner) fragmentView.findViewById(R.id.spinnerQuota);

        //Make header
        ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.train_fair_header, fareListView, false);

        rootLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.rootLinearLayout);

        controlsCard = (CardView) fragmentView.findViewById(R.id.btnControls);
        controlsLayout = (LinearLayout) fragmentView.findViewById(R.id.llControls);

        // The class spinner's default selection is found by looking up the localized sleeper-class
        // label in the adapter's own items, so that label must match one of the entries exactly.
        SpinnerAdapter classAdapter = new SpinnerAdapter(mActivity, R.layout.r_spinner,
                BaseApplication.getInstance().getClassesWithoutAll());
        classAdapter.setDropDownViewResource(R.layout.spinner_row_item);

        classSpinner.setAdapter(classAdapter);
        classSpinner.setSelection((classAdapter.getPosition(FontUtils.getLocaleString(R.string.ga_tr_sleeper_class, "ga_tr_sleeper_class"))));


        // The collapsed controls card starts hidden so that the full input panel is visible;
        // toggle swaps the two after a search.
        controlsCard.setVisibility(View.GONE);

        SpinnerAdapter quotaAdapter = new SpinnerAdapter(mActivity, R.layout.r_spinner,
                BaseApplication.getInstance().getQuota());
        quotaAdapter.setDropDownViewResource(R.layout.spinner_row_item);

        quotaSpinner.setAdapter(quotaAdapter);
        // As with the class spinner, the quota default comes from matching the localized
        // general-quota label against the adapter's items.
        quotaSpinner.setSelection((quotaAdapter.getPosition(FontUtils.getLocaleString(R.string.ga_tr_quota_general, "ga_tr_quota_general"))));


        // These two header views are looked up once here; showTrainFair rewrites their text on
        // every successful search.
        trainTypeView = (TextView) headerView.findViewById(R.id.trainType);
        distanceView = (TextView) headerView.findViewById(R.id.distance);

        // The source and destination fields get separate adapter instances, so each one filters
        // its own suggestions independently.
        MasterStationAdapter fromStationAdapter = new MasterStationAdapter(mActivity,
                R.layout.r_autocomplete, this);
        fromStation.setAdapter(fromStationAdapter);

        MasterStationAdapter toStationAdapter = new MasterStationAdapter(mActivity,
                R.layout.r_autocomplete, this);
        toStation.setAdapter(toStationAdapter);

        fareListView = (ListView) fragmentView.findViewById(R.id.listView);
        fareListView.setCacheColorHint(Color.TRANSPARENT);

        // The header is added with null data and as not selectable, before any adapter is set,
        // which older Android versions require for header views.
        fareListView.addHeaderView(headerView, null, false);

        {
            MasterTrainAdapter trainAdapter = new MasterTrainAdapter(mActivity,
                    R.layout.r_train_autocomplete, this);
            searchText.setAdapter(trainAdapter);
        }

        setKeyBoardHideListeners(new AutoCompleteTextView[]{searchText, toStation, fromStation}, new Spinner[]{classSpinner, quotaSpinner});

        // The result list stays hidden until a search succeeds.
        fareListView.setVisibility(View.GONE);
        {
            //setting date
            dateField = (EditText) fragmentView.findViewById(R.id.etDate);
            // The date field defaults to today. The dialog is given today twice plus today shifted
            // by the allowed number of days from the application settings, so with 60 allowed days
            // that last value lies 60 days ahead.
            dateField.setText(DateTimeUtils.getDate(new DateTime()));
            setDateDialogOnEditText(dateField, setListener, dismissListener, new DateTime(), new DateTime(), new DateTime().plusDays(BaseApplication.getInstance().getApplicationSettings().getAllowedNumberOfDays()), DISPLAY_DATE);

        }
        searchCard = (CardView) fragmentView.findViewById(R.id.btnSearch);

        searchCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    hideSoftKeyboard();
                    hideFloatingAction();

                    // Earlier results are hidden first, so a failed or rejected search never
                    // leaves stale fares on screen.
                    fareListView.setVisibility(View.GONE);
                    // A null payload means at least one input is unusable, which leads to the
                    // fill-all-entries warning below.
                    final TrainSeatAvailabilityData availabilityData = getTrainSeatAvailabilityData(fromStation, toStation, searchText, dateField, classSpinner, quotaSpinner);
                    if (availabilityData != null) {
                        // A one-element array lets the anonymous task store its result in doTask
                        // and read it back in onCompleted, because captured locals must be final.
                        final TrainFareEvent[] eventHolder = new TrainFareEvent[1];


                        // The progress dialog is shown before the task starts and is dismissed as
                        // the first step of onCompleted.
                        setProgressDialog();
                        showProgressDialog();

                        TaskHelper.runLongTask(new ILongTask() {

                            @Override
                            public void doTask() {

                                eventHolder[0] = StatusHelper.fetchFareStatus(availabilityData);

                            }

                            @Override
                            public void onCompleted() {

                                dismissProgressDialog();

                                TrainFareEvent event = eventHolder[0];
                                // There are three outcomes. An error flag on the event goes to
                                // handleError, a successful response is displayed, and anything
                                // else, including a null response, gets a message built by Helpers
                                // from that response.
                                if (event.isErrorOccurred()) {
                                    logFailureEvent(3);
                                    // The analytics bundle records the train number as the search
                                    // term, with "Fare" as origin and "Failure" or "Success" as
                                    // destination.
                                    logEvent(AnalyticsBundleBuilder.builder().with("search_term", availabilityData.TrainNumber).with("origin", "Fare").with("destination", "Failure").build());
                                    hideFloatingAction();
                                    handleError(event.getErrorData());
                                } else {

                                    final TrainFareResponse statusResponse = event.getStatusResponse();

                                    if (statusResponse != null && statusResponse.IsSuccess) {

                                        logSuccessEvent(3);
                                        logEvent(AnalyticsBundleBuilder.builder().with("search_term", availabilityData.TrainNumber).with("origin", "Fare").with("destination", "Success").build());

                                        // On success the floating button appears, the fares are
                                        // listed, and toggle collapses the input panel, which is
                                        // still visible at this point.
                                        showFloatingButton(false);
                                        showTrainFair(statusResponse.Data);
                                        toggle(controlsLayout);
                                    } else {
                                        logFailureEvent(3);
                                        logEvent(AnalyticsBundleBuilder.builder().with("search_term", availabilityData.TrainNumber).with("origin", "Fare").with("destination", "Failure").build());
                                        showError(Helpers.getGenericErrorMessage(statusResponse));
                                    }
                                }

                            }


                        });
                    } else {
                        showWarning(FontUtils.getLocaleString(R.string.ga_message_error_fill_all_entries, "ga_message_error_fill_all_entries"));
                    }
                } catch (Exception e) {
                    logFailureEvent(3);
                    showError(FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error"));
                    logException(e);
                }

            }
        });


        // When the arguments carry prefilled details and the helper returns true, the search runs
        // at once. callOnClick invokes the listener set just above, so this call must stay after
        // setOnClickListener.
        if (setDetailsFromBundleForFairAndSeatFragments(fromStation, toStation, searchText, dateField, classSpinner, quotaSpinner, classAdapter, quotaAdapter)) {
            searchCard.callOnClick();
        }


        setClearButtonForAutoCompleteTextView(searchText, false, null, 5);
        // Tapping the collapsed card hides the results and expands the inputs again for a new
        // search.
        controlsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFloatingAction();
                fareListView.setVisibility(View.GONE);
                toggle(controlsLayout);
            }
        });

        // Floating-action options are distinguished by the integer tag on the tapped view. The
        // cast to int fails if a view carries no Integer tag.
        onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int option = (int) v.getTag();
                String train = searchText.getText().toString();
                closeFloatingAction(false);

                switch (option) {
                    case 32:
                        if (!TextUtils.isEmpty(train)) {
                            // The train text is split on "-". "12345-Some Mail" gives number
                            // "12345" and name "Some Mail". "12345-A-B" gives three parts, so the
                            // name is empty and only "12345" is passed on.
                            String[] trainParts = train.split("-");
                            String trainNum = trainParts[0];
                            String trainName = trainParts.length == 2 ? trainParts[1] : "";
                            if (TextUtils.isEmpty(trainName)) {
                                showTrainStatus(trainNum);
                            } else {
                                showTrainStatus(trainNum + "-" + trainName);
                            }
                        } else {
                            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
                        }
                        break;
                    case 64:

                        // A null bundle means the inputs are incomplete, the same rule the search
                        // uses.
                        Bundle bundle = setDetailBundleForFairAndSeatFragments(fromStation, toStation, searchText, dateField, classSpinner, quotaSpinner);
                        if (bundle != null) {
                            loadFragment(new TrainSeatFragment(), 11, bundle);
                        } else {
                            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_fill_all_entries, "ga_message_error_fill_all_entries"));

                        }
                        break;

                    case 128:
                        if (!TextUtils.isEmpty(train)) {
                            String[] trainParts = train.split("-");
                            String trainNum = trainParts[0];


                            // Every non-digit is stripped from the number part, so "#12345 "
                            // becomes "12345" before the schedule lookup.
                            showTrainSchedule(trainNum.replaceAll("[^0-9]", ""), new ITrainSchedule() {
                                @Override
                                public void onSuccess(BaseObject data) {

                                    TrainSchedule schedule = (TrainSchedule) data;
                                    // The schedule fragment is opened with the train number from
                                    // the returned schedule, not with the typed text.
                                    loadTrainScheduleFragment(schedule.TrainNo);

                                }
                            });

                        } else {
                            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
                        }


                        break;
                    case 1024:

                        if (!TextUtils.isEmpty(train)) {
                            // No PNR is available on this screen, so an empty one is passed along
                            // with the digits-only train number.
                            String PNR = "";
                            String[] trainParts = train.split("-");
                            String trainNum = trainParts[0];

                            startActivityFromURLForFoodOrder("fare_details", PNR, trainNum.replaceAll("[^0-9]", ""));

                        } else {
                            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_enter_train_number, "ga_message_error_enter_train_number"));
                        }
                        break;
                }


            }
        };
        // Tracking and the native ad are set up only after every listener is in place.
        sendTrack();
        setNativeAdd(fragmentView);
        return fragmentView;
    }

    /**
     * isShown also requires every ancestor to be visible. When the panel is shown it slides up,
     * then it is hidden and the controls card appears. Otherwise the panel is made visible first,
     * so the slide-down animation has something to draw, and the card is hidden.
     */
    private void toggle(LinearLayout linearLayout) {
        if (linearLayout.isShown()) {
            Helpers.slideUp(mActivity, linearLayout);
            linearLayout.setVisibility(View.GONE);
            controlsCard.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            controlsCard.setVisibility(View.GONE);
            Helpers.slideDown(mActivity, linearLayout);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Each call sets the header text and installs a fresh adapter, replacing whatever rows an
     * earlier search left in the list.
     */
    public void showTrainFair(TrainFareDetail response) {

        fareListView.setVisibility(View.VISIBLE);
        distanceView.setText(response.Distance);
        trainTypeView.setText(response.TrainType);


        // The footer is a 150-pixel blank TextView that leaves space below the last fare row. A
        // new one is built on every call, but it is added only when the list has no footer yet.
        TextView footer = new TextView(mActivity);
        footer.setHeight(150);

        // One footer is enough; a later search reuses it.
        if (fareListView.getFooterViewsCount() == 0)
            fareListView.addFooterView(footer);
        TrainFairAdapter adapter = new TrainFairAdapter(mActivity, response.Fair);
        fareListView.setAdapter(adapter);
    }


    /**
     * The holder caches the row's label lookup, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView label;
    }


    /**
     * Each entry of the fare list becomes one text row.
     */
    static class TrainFairAdapter extends BaseAdapter {

        List<String> items;
        LayoutInflater inflater;


        public TrainFairAdapter(Activity activity,
                                List<String> items) {
            // The list is stored by reference, so any later change to it shows up in the rows only
            // on the next redraw.
            this.items = items;
            this.inflater = activity.getLayoutInflater();
        }

        public List<String> getArraylist() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A null view means no row is available for recycling. In that case a row is inflated and
         * its holder is stored as the tag. Otherwise the holder is read back from the recycled
         * row's tag.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            String current = getItem(position);
            // Get view for row item
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(
                        R.layout.r_trainfair, parent,
                        false);

                holder = new ViewHolder();
                holder.label = (TextView) view.findViewById(R.id.text1);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            // The text is set on every call because a recycled row still holds the text of
            // whatever position it showed before.
            holder.label.setText(current);


            return view;
        }
    }


}
