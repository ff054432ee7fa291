/*
 * Shows the status of one train reservation, passed in as JSON under the "currentPNR" argument, as
 * a header of trip fields above a list of passengers, with floating actions to refresh, share,
 * open a seat map, train status or schedule, and toggle scheduling. onCreateView deserializes the
 * data into pnrData, fills the header, wires every listener and builds the PassengerAdapter. A
 * refresh (swipe or floating button) goes through onRefresh and refreshPNR, whose results arrive
 * either from PnrStatusHandler or, via onActivityResult, from PnrStatusActivity. Both paths feed
 * handleDbTask, which stores the response, replaces pnrData and rebuilds the list. The listeners
 * and background tasks share and mutate pnrData, seatClass, scheduled and refreshRequested.
 */
package com.renlatro.trainreporter.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.helpers.Json;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.ColorHelper;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.Utils.SnackBarNotification;
import com.renlatro.trainreporter.Utils.TaskHelper;
import com.renlatro.trainreporter.activities.PnrStatusActivity;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.common.PnrStatusHandler;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.entities.EmailContent;
import com.renlatro.trainreporter.entities.PNRStatusData;
import com.renlatro.trainreporter.entities.Passenger;
import com.renlatro.trainreporter.entities.TrainSchedule;
import com.renlatro.trainreporter.events.PnrStatusEvent;
import com.renlatro.trainreporter.interfaces.IOptionSelectListener;
import com.renlatro.trainreporter.interfaces.IPnrStatusHandler;
import com.renlatro.trainreporter.interfaces.ITrainSchedule;
import com.renlatro.trainreporter.responses.PNRStatusResponse;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.List;

public class PNRStatus2 extends BaseFragment {

    /**
     * Set once in onCreateView from a decoded constant, then passed to PnrStatusActivity as the
     * "url" extra and to handleError when a returned result reports an error.
     */
    private String url;

    /**
     * Starts from the "isScheduled" argument, is flipped only by the background task in floating
     * action 1, and picks the alarm on/off icon.
     */
    boolean scheduled;
    /**
     * Set only by onRefresh; a successful result shows the "updated" message and clears it, so
     * results not started by a refresh show no message.
     */
    boolean refreshRequested;

    /**
     * Replaced in handleDbTask.doTask with each successful response; the list and chart text are
     * rebuilt from it in onCompleted.
     */
    PNRStatusData pnrData;
    /**
     * Starts as pnrData.Class but may be rewritten to "GR" or "CCNEW"; as a field, a CCNEW switch
     * persists for later seat map taps.
     */
    String seatClass;

    View rootView;
    SwipeRefreshLayout swipeContainer;

    RelativeLayout statusLayout;
    PassengerAdapter passengerAdapter;
    ListView passengerList;
    TextView pnrNumberText;
    TextView trainNameText;
    TextView trainNumberText;
    TextView boardingDateText;
    TextView fromText;
    TextView toText;
    TextView reservedUpToText;
    TextView boardingPointText;
    TextView classText;
    TextView chartStatusText;

    /**
     * Stops the refresh spinner so it is not still spinning when the fragment comes back.
     */
    @Override
    public void onPause() {
        BaseApplication.getInstance().hideAllOnFragmentChanges();
        swipeContainer.setRefreshing(false);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_pnrstatus2, container, false);

        setNavigationId(0);
        setFragmentType(7);

        hideSoftKeyboard();
        sendTrack();

        // The header's views are looked up in the header itself, not in rootView, because the
        // header only joins the list at addHeaderView below.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.h_pnrdetails, passengerList, false);

        chartStatusText = (TextView) rootView.findViewById(R.id.chartStatus);
        pnrNumberText = (TextView) header.findViewById(R.id.pnrNumber);
        trainNameText = (TextView) header.findViewById(R.id.trainName);
        trainNumberText = (TextView) header.findViewById(R.id.trainNumber);
        boardingDateText = (TextView) header.findViewById(R.id.dob);
        fromText = (TextView) header.findViewById(R.id.from);
        toText = (TextView) header.findViewById(R.id.to);
        reservedUpToText = (TextView) header.findViewById(R.id.reservedUpTo);
        boardingPointText = (TextView) header.findViewById(R.id.boardingPoint);
        classText = (TextView) header.findViewById(R.id.rClass);

        passengerList = (ListView) rootView.findViewById(R.id.listView);
        passengerList.setCacheColorHint(0);
        statusLayout = (RelativeLayout) rootView.findViewById(R.id.pnrStatus2);

        // Points the inherited layout field at this screen's status layout.
        rootRelativeLayout = statusLayout;

        super.onCreate(savedInstanceState);

        // Requires fragment arguments holding "isScheduled" and "currentPNR"; a parse failure in
        // the try block is logged and not rethrown.
        scheduled = getArguments().getBoolean("isScheduled");
        try {
            pnrData = Json.deSerialize(getArguments().getString("currentPNR"), PNRStatusData.class);

            url = Helpers.getDecoded("aHR0cDovL3d3dy5pbmRpYW5yYWlsLmdvdi5pbi9lbnF1aXJ5L1BOUi9QbnJFbnF1aXJ5Lmh0bWw/bG9jYWxlPWVu");
        } catch (Exception e) {
            logException(e);
        }

        pnrNumberText.setText(pnrData.PNRNumber);
        trainNameText.setText(pnrData.TrainName);
        trainNumberText.setText(pnrData.TrainNumber);
        boardingDateText.setText(pnrData.BoardingDate);
        fromText.setText(pnrData.From);
        toText.setText(pnrData.To);
        reservedUpToText.setText(pnrData.ReservedUpTo);
        boardingPointText.setText(pnrData.BoardingPoint);
        classText.setText(pnrData.Class);

        // The header is added as not selectable and before setAdapter. The blank 150-pixel footer
        // adds empty space below the last passenger.
        passengerList.addHeaderView(header, null, false);
        TextView v = new TextView(mActivity);
        v.setHeight(150);
        passengerList.addFooterView(v);
        passengerAdapter = new PassengerAdapter(mActivity, pnrData.Passengers);
        passengerList.setAdapter(passengerAdapter);
        // While the list scrolls, the floating actions are hidden; once it comes to rest, the
        // floating button and the order-food button are shown again.
        passengerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                isScrollCompleted(scrollState);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            private void isScrollCompleted(int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    showFloatingButton(false);
                    showOrderFoodButton();
                } else {
                    hideFloatingAction();
                }
            }
        });

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        refreshRequested = false;

        // Inside the anonymous listener a bare onRefresh() would call the listener itself, so the
        // fragment's private method is named through PNRStatus2.this.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PNRStatus2.this.onRefresh();
            }
        });

        swipeContainer.setColorSchemeResources(R.color.primary, R.color.accent, R.color.primary_dark);

        updateDetails();

        // The options dialog is dismissed first. Option 64 writes an HTML file and an encrypted
        // "trep" file of the EmailContent JSON and shares both, showing a generic error on any
        // failure; option 128 shares an image of the list, with the chart status text.
        optionSelectListener = new IOptionSelectListener() {
            @Override
            public void onOptionSelect(int id, int optionId, OptionsFragment fragment) {
                fragment.dismiss();
                switch (optionId) {
                    // share as e-mail
                    case 64:
                        EmailContent eContent = new EmailContent();
                        eContent.setContent(Json.serialize(pnrData));
                        eContent.setEmailContentType(0);
                        try {
                            Helpers.initShareHTMLIntent(mActivity,
                                    getString(R.string.ga_headingForPNRStatus),
                                    getString(R.string.ga_subjectForPNRStatus).replace("{0}", pnrData.PNRNumber),
                                    Helpers.getFilePath(mActivity, GetHTMLTextForPNRStatus(), "pnr", "html"),
                                    Helpers.getFilePath(mActivity, mActivity.getCryptLib().encrypt(Json.serialize(eContent)), "pnr", "trep"));
                        } catch (Exception e) {
                            logDebug(e);
                            showError(FontUtils.getLocaleString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error"));
                            logException(e);
                        }
                        break;
                    // share as image
                    case 128:
                        Helpers.initShareImageIntent(mActivity, chartStatusText.getText().toString(), Helpers.getBitmapPath(mActivity, passengerList, passengerAdapter));
                        break;
                }
            }
        };

        // A train name containing the localized Garib Rath string, compared case-insensitively,
        // forces class "GR" whatever the booked class; for example class "3A" on such a train
        // becomes "GR".
        seatClass = pnrData.Class;
        if (pnrData.TrainName.toLowerCase().contains(getString(R.string.ga_tr_map_garib_rath).toLowerCase())) {
            seatClass = "GR";
        }

        // The sub-action icon mirrors the current scheduled state and is updated again after each
        // toggle completes.
        customIconIdForFloatSubAction = scheduled ? MaterialIcons.md_alarm_on : MaterialIcons.md_alarm_off;

        // The floating action buttons carry their action id as tag
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating menu is closed before any action runs, so every branch starts with
                // it collapsed.
                closeFloatingAction(false);
                switch ((Integer) view.getTag()) {
                    case 4:
                        // Posting to the view's queue defers showing the spinner and starting the
                        // refresh until the view has handled its pending work.
                        swipeContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(true);
                                onRefresh();
                            }
                        });
                        break;
                    case 2:
                        // Without share permissions the handler returns before any dialog opens.
                        if (!sharePermissions())
                            return;
                        // offers both e-mail (64) and image (128) sharing
                        showOptionsDialog(-1, 192);
                        break;
                    case 16:
                        // The seat map opens only when the application's seat map has an entry for
                        // seatClass; otherwise a warning is shown.
                        if (BaseApplication.getInstance().getSeatMap().containsKey(seatClass)) {
                            ArrayList<String> seats = new ArrayList<>();
                            // "0" marks that no seat has been found yet; if none is found the
                            // fragment receives "seat_0".
                            String firstSeat = "0";
                            try {
                                int count = 1;
                                for (Passenger p : pnrData.Passengers) {
                                    String currentStatus = p.CurrentStatus;
                                    String seatNumber = "";
                                    // The seat comes from CurrentStatus when it splits into
                                    // exactly two comma parts, else from BookingStatus when that
                                    // splits into exactly three; the second part is passed through
                                    // Helpers.getNumeric. For CurrentStatus "S4,23" the part "23"
                                    // is used.
                                    String[] statusParts = currentStatus.split(",");
                                    if (statusParts.length == 2) {
                                        seatNumber = Helpers.getNumeric(statusParts[1]);
                                    } else {
                                        String bookingStatus = p.BookingStatus;
                                        String[] bookingParts = bookingStatus.split(",");
                                        if (bookingParts.length == 3)
                                            seatNumber = Helpers.getNumeric(bookingParts[1]);
                                    }
                                    // Passengers without a seat are skipped and count advances
                                    // only for seated ones, so with three passengers where the
                                    // second has none, the entries are "P1,<seat>" and
                                    // "P2,<seat>".
                                    if (!TextUtils.isEmpty(seatNumber)) {
                                        if (firstSeat.equalsIgnoreCase("0"))
                                            firstSeat = seatNumber;
                                        // Integer.parseInt throws on a non-numeric seat; the catch
                                        // below keeps the seats collected so far. A CC seat above
                                        // 67 switches the class to "CCNEW" for this and later
                                        // opens.
                                        if (Integer.parseInt(seatNumber) > 67 && seatClass.equalsIgnoreCase("CC")) {
                                            seatClass = "CCNEW";
                                        }
                                        seats.add("P" + Integer.toString(count) + "," + seatNumber);
                                        count++;
                                    }
                                }
                            } catch (Exception e) {
                                // Logs the full reservation JSON along with the exception.
                                if (pnrData != null) {
                                    BaseApplication.getInstance().getLogger().log(pnrData.toJson());
                                }
                                logException(e);
                            }
                            Bundle args = new Bundle();
                            args.putString("firstSeat", "seat_" + firstSeat);
                            args.putString("classToPass", seatClass);
                            // "toPass" is set only when a seat was found, joined with a trailing
                            // semicolon, such as "P1,23;P2,25;".
                            if (seats.size() > 0) {
                                StringBuilder strings = new StringBuilder();
                                for (String s : seats) {
                                    strings.append(s);
                                    strings.append(";");
                                }
                                args.putString("toPass", strings.toString());
                            }
                            loadFragment(new TrainSeatMapFragment(), 13, args);
                        } else {
                            showWarning(FontUtils.getLocaleString(R.string.ga_message_error_no_seat_map_available, "ga_message_error_no_seat_map_available"));
                        }
                        break;
                    case 32:
                        // Non-digits are removed from the train number before joining it to the
                        // name, so "(12951)" with name N gives "12951-N".
                        showTrainStatus(pnrData.TrainNumber.replaceAll("[^0-9]", "") + "-" + pnrData.TrainName);
                        break;
                    case 128:
                        // The schedule callback casts the response to TrainSchedule and opens the
                        // schedule fragment for its TrainNo.
                        showTrainSchedule(pnrData.TrainNumber.replaceAll("[^0-9]", ""), new ITrainSchedule() {
                            @Override
                            public void onSuccess(BaseObject response) {
                                TrainSchedule schedule = (TrainSchedule) response;
                                loadTrainScheduleFragment(schedule.TrainNo);
                            }
                        });
                        break;
                    // The toggle happens only when the PREFERENCES_LOADED_ONCE preference is true.
                    // When it is false and nothing is scheduled, a snackbar whose action navigates
                    // to screen 4 is shown and scheduled stays unchanged.
                    case 1: {
                        boolean firstTime = Helpers.getBooleanAsPreference("TrainReporterPrefFile", "PREFERENCES_LOADED_ONCE", false);
                        hideFloatingAction();
                        if (!scheduled) {
                            if (!firstTime) {
                                SnackBarNotification snackBarNotification = new SnackBarNotification.Builder()
                                        .backgroundColor(ColorHelper.getInstance().getPrimary())
                                        .text(FontUtils.getLocaleString(R.string.ga_action_preference, "ga_action_preference"))
                                        .view(mActivity.getCoordinatorLayout())
                                        .length(0)
                                        .actionText(FontUtils.getLocaleString(R.string.ga_message_set_notify_email, "ga_message_set_notify_email"))
                                        .onClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                navigateTo(4);
                                            }
                                        }).build();
                                mActivity.setSnackbar(snackBarNotification.snackbar());
                                showFloatingButton(false);
                                mActivity.changeVisibilityOfOrderFood(View.VISIBLE, true);
                                mActivity.getSnackbar().show();
                            } else {
                                showInfo(FontUtils.getLocaleString(R.string.ga_message_notification_set, "ga_message_notification_set"));
                                showFloatingButton(false);
                                mActivity.changeVisibilityOfOrderFood(View.VISIBLE, true);
                            }
                        }
                        if (firstTime) {
                            // doTask flips scheduled and stores 1 or 0 for this PNR in the
                            // database; onCompleted then redraws the icon from the new value.
                            TaskHelper.runLongTask(new ILongTask() {
                                @Override
                                public void doTask() {
                                    scheduled = !scheduled;
                                    BaseApplication.getInstance().getDataBaseHelper().schedulePNR(pnrData.PNRNumber, scheduled ? 1 : 0);
                                }

                                @Override
                                public void onCompleted() {
                                    customIconIdForFloatSubAction = scheduled ? MaterialIcons.md_alarm_on : MaterialIcons.md_alarm_off;
                                    showFloatingButton(false);
                                    mActivity.changeVisibilityOfOrderFood(View.VISIBLE, true);
                                }
                            });
                        }
                        break;
                    }
                }
            }
        };

        showFloatingButton(false);

        // The order-food button is made visible, and a tap opens food ordering with source
        // "pnr_status" and this PNR number.
        mActivity.changeVisibilityOfOrderFood(View.VISIBLE, false);
        mActivity.getOrderFood().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityFromURLForFoodOrder("pnr_status", pnrData.PNRNumber, "");
            }
        });

        setNativeAdd(rootView);
        return rootView;

    }

    /**
     * Fills the pnrstatus_Full template by replacing each placeholder, and builds {tableBody} from
     * one pnrStatus_Passengers row per passenger. String.replace throws NullPointerException on a
     * null value, which the e-mail share branch catches and reports as a generic error.
     */
    private String GetHTMLTextForPNRStatus() {
        String v = this.getString(R.string.pnrstatus_Full);

        v = v.replace("{status}", pnrData.IsChartPrepared ? mActivity.getString(R.string.ga_chartPrepared) : mActivity.getString(R.string.ga_chartNotPrepared));
        v = v.replace("{pnrNumber}", pnrData.PNRNumber);
        v = v.replace("{boardingDate}", pnrData.BoardingDate);
        v = v.replace("{bookingClass}", pnrData.Class);
        v = v.replace("{trainName}", pnrData.TrainName);
        v = v.replace("{trainNumber}", pnrData.TrainNumber);
        v = v.replace("{from}", pnrData.From);
        v = v.replace("{to}", pnrData.To);
        v = v.replace("{reservedUpTo}", pnrData.ReservedUpTo);
        v = v.replace("{boardingPoint}", pnrData.BoardingPoint);

        StringBuilder sb = new StringBuilder("");
        for (Passenger p : pnrData.Passengers) {
            String pData = this.getString(R.string.pnrStatus_Passengers).replace("{passengerName}", p.Name);
            pData = pData.replace("{bookingStatus}", p.BookingStatus);
            pData = pData.replace("{currentStatus}", p.CurrentStatus);
            sb.append(pData);
        }
        v = v.replace("{tableBody}", sb.toString());

        return v;
    }

    /**
     * Marking the refresh as requested makes a successful result show the "updated" message.
     */
    private void onRefresh() {
        refreshRequested = true;
        refreshPNR();
    }

    /**
     * The chart text blinks and is red when the chart is prepared and green when it is not.
     */
    private void updateDetails() {
        chartStatusText.setText(FontUtils.getLocaleString(pnrData.IsChartPrepared ? R.string.ga_chartPrepared : R.string.ga_chartNotPrepared,
                pnrData.IsChartPrepared ? "ga_chartPrepared" : "ga_chartNotPrepared"));
        chartStatusText.setAnimation(Helpers.getBlinkAnimation());
        int red = ColorHelper.getInstance().getRed();
        int green = ColorHelper.getInstance().getGreen();
        chartStatusText.setTextColor(pnrData.IsChartPrepared ? red : green);
    }

    /**
     * Starts PnrStatusActivity with request code 1, which onActivityResult checks, and also runs
     * PnrStatusHandler directly; either result goes through the same success handling into
     * handleDbTask.
     */
    private void refreshPNR() {
        Intent intent = new Intent(mActivity, PnrStatusActivity.class);
        intent.putExtra("pnr", pnrData.PNRNumber);
        intent.putExtra("url", url);
        startActivityForResult(intent, 1);

        PnrStatusHandler pnrStatusHandler = new PnrStatusHandler(this);
        pnrStatusHandler.processPnr(pnrData.PNRNumber, new IPnrStatusHandler() {
            @Override
            public void onSuccess(BaseObject response) {
                swipeContainer.setRefreshing(false);
                final PNRStatusResponse r = (PNRStatusResponse) response;
                try {
                    if (r.IsSuccess) {
                        handleDbTask(r);

                        if (refreshRequested) {
                            logSuccessEvent(10);
                            showInfo(FontUtils.getLocaleString(R.string.ga_message_pnr_status_updated, "ga_message_pnr_status_updated"));
                            refreshRequested = false;
                        }
                    } else {
                        logFailureEvent(10);
                        showError(Helpers.getGenericErrorMessage(r.ErrorMessage));
                    }
                } catch (Exception e) {
                    logFailureEvent(10);
                    showError(Helpers.getGenericErrorMessage(r));
                }
            }

            @Override
            public void onError(ErrorData errorData) {
                swipeContainer.setRefreshing(false);
                handleError(errorData);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; the "result" extra is a JSON
        // PnrStatusEvent.
        if (resultCode != Activity.RESULT_OK || requestCode != 1)
            return;
        try {
            String result = data.getStringExtra("result");
            PnrStatusEvent pnrResult = Json.deSerialize(result, PnrStatusEvent.class);
            // Same success handling as in refreshPNR, but on error the url is also passed to
            // handleError.
            IPnrStatusHandler handler = new IPnrStatusHandler() {
                @Override
                public void onSuccess(BaseObject response) {
                    swipeContainer.setRefreshing(false);
                    final PNRStatusResponse r = (PNRStatusResponse) response;
                    try {
                        if (r.IsSuccess) {
                            handleDbTask(r);

                            if (refreshRequested) {
                                logSuccessEvent(10);
                                showInfo(FontUtils.getLocaleString(R.string.ga_message_pnr_status_updated, "ga_message_pnr_status_updated"));
                                refreshRequested = false;
                            }
                        } else {
                            logFailureEvent(10);
                            showError(Helpers.getGenericErrorMessage(r.ErrorMessage));
                        }
                    } catch (Exception e) {
                        logFailureEvent(10);
                        showError(Helpers.getGenericErrorMessage(r));
                    }
                }

                @Override
                public void onError(ErrorData errorData) {
                    swipeContainer.setRefreshing(false);
                    handleError(errorData, url);
                }
            };

            // The event is dispatched at once to the local handler, either as error data or as the
            // status response.
            if (pnrResult.isErrorOccurred()) {
                handler.onError(pnrResult.getErrorData());
            } else {
                handler.onSuccess(pnrResult.getStatusResponse());
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Updates the stored detail when this PNR number already exists, otherwise inserts it, then
     * makes the response data current. onCompleted returns early if the activity is gone or
     * finishing; otherwise it builds a new adapter from the new passengers and refreshes the chart
     * text.
     */
    public void handleDbTask(final PNRStatusResponse r) {
        TaskHelper.runLongTask(new ILongTask() {
            @Override
            public void doTask() {
                if (getPNRDetail(r.Data.PNRNumber) != null) {
                    updatePNRDetail(r.Data);
                } else {
                    insertPNRDetail(r.Data);
                }
                pnrData = r.Data;
            }

            @Override
            public void onCompleted() {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                passengerAdapter = new PassengerAdapter(mActivity, pnrData.Passengers);
                passengerList.setAdapter(passengerAdapter);
                updateDetails();
            }
        });
    }

    /**
     * Binds the passenger list it was given, not a copy, to r_passenger rows. Every row reports id
     * 0.
     */
    public static class PassengerAdapter extends BaseAdapter {
        List<Passenger> passengers;
        LayoutInflater inflater;

        public PassengerAdapter(Activity mActivity, List<Passenger> passengerList) {
            this.passengers = passengerList;
            this.inflater = mActivity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return passengers.size();
        }

        @Override
        public Passenger getItem(int position) {
            return passengers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Passenger currentPassenger = getItem(i);
            ViewHolder holder;
            // A new row is inflated and its views are cached in a ViewHolder tag only when there
            // is no recycled view; a recycled view reuses its cached holder.
            if (view == null) {
                view = inflater.inflate(R.layout.r_passenger, viewGroup, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.passengerName);
                holder.bookingStatusText = (TextView) view.findViewById(R.id.bookingStatus);
                holder.currentStatusText = (TextView) view.findViewById(R.id.currentStatus);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameText.setText(currentPassenger.Name);
            holder.bookingStatusText.setText(currentPassenger.BookingStatus);
            holder.currentStatusText.setText(currentPassenger.CurrentStatus);
            return view;
        }
    }

    /**
     * Holds a row's three TextViews so a recycled view does not repeat its findViewById lookups.
     */
    static class ViewHolder {
        TextView nameText;
        TextView bookingStatusText;
        TextView currentStatusText;
    }
}
