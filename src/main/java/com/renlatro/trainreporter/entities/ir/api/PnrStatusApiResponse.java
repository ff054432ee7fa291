/*
 * Maps a PNR status reply onto a PNRStatusResponse. An empty or null error message yields success,
 * with a PNRStatusData built from the reply and one Passenger per list entry. Any error text
 * yields failure, with the message and flags chosen by keyword checks.
 */
package com.renlatro.trainreporter.entities.ir.api;

import android.text.TextUtils;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.entities.PNRStatusData;
import com.renlatro.trainreporter.entities.Passenger;
import com.renlatro.trainreporter.responses.PNRStatusResponse;

import java.util.ArrayList;
import java.util.List;

public class PnrStatusApiResponse {
    public String errorMessage;
    public String trainNumber;
    public String boardingPoint;
    /**
     * Declared as Object so it can hold either a date string or a DateOfJourney; convert checks
     * which one at runtime and falls back to NA for anything else.
     */
    public Object dateOfJourney; //may or may not exist
    public String trainName;
    public String journeyClass;
    public String reservationUpto;
    public String sourceStation;
    public String destinationStation;
    public String chartStatus;
    public String pnrNumber;
    public String quota;
    public List<ApiPassenger> passengerList;


    public PNRStatusResponse convert() {
        PNRStatusResponse response = new PNRStatusResponse();

        if (TextUtils.isEmpty(errorMessage)) {
            response.IsSuccess = true;

            PNRStatusData d = new PNRStatusData();
            d.TrainNumber = trainNumber;
            d.BoardingPoint = boardingPoint;
            d.TrainName = trainName;

            if (dateOfJourney instanceof String) {
                d.BoardingDate = (String) dateOfJourney;
                // The string is parsed with the application's PNR date formatter and rewritten as
                // dd-MM-yyyy.
                d.BoardingDate = BaseApplication.getInstance().getDateTimeFormatterForPNRStatus()
                        .parseLocalDateTime(d.BoardingDate).toString("dd-MM-yyyy");
            } else if (dateOfJourney instanceof DateOfJourney) {
                DateOfJourney dt = (DateOfJourney) dateOfJourney;
                // The fields are joined with dashes and no zero padding, so a single-digit day or
                // month stays one digit, unlike the dd-MM-yyyy form of the string branch.
                d.BoardingDate = dt.day + "-" + dt.month + "-" + dt.year;
            } else {
                d.BoardingDate = "NA";
            }

            d.Class = journeyClass;
            d.ReservedUpTo = reservationUpto;
            d.From = sourceStation;
            d.To = destinationStation;
            // The chart counts as prepared unless the chart status contains NOT in any letter
            // case.
            d.IsChartPrepared = !chartStatus.toUpperCase().contains("NOT");
            d.PNRNumber = pnrNumber;

            List<Passenger> passengers = new ArrayList<>();
            for (ApiPassenger p : passengerList) {
                // Every passenger gets the same booking-level quota added to its booking status.
                passengers.add(p.convert(quota));
            }
            d.Passengers = passengers;
            response.Data = d;
        } else {
            response.IsSuccess = false;
            // Only the text before the first dash is kept, and the captcha and invalid-request
            // checks read this part.
            response.ErrorMessage = errorMessage.split("-")[0];

            // The checks run in order and each match overwrites the message, so the last match
            // wins; once isRetry is set, it stays set.
            if (response.ErrorMessage.toLowerCase().contains("captcha")) {
                response.isRetry = true;
                response.ErrorMessage = "Incorrect captcha";
            }

            if (response.ErrorMessage.toLowerCase().contains("invalid request")) {
                response.IsSuccess = false;
                response.ErrorType = 2;
                response.ErrorMessage = "Some error occurred, please try after 15 min";
            }

            // This check and the flushed-PNR check read the full error text, so wording after a
            // dash still matches; this one is case-sensitive.
            if (errorMessage.contains("unavailable at this time")) {
                response.IsSuccess = false;
                response.ErrorMessage = Helpers.getString(R.string.ga_message_error_facility_not_available,
                        "ga_message_error_facility_not_available");
            }

            if (errorMessage.toUpperCase().contains("FLUSHED PNR")) {
                response.IsSuccess = false;
                response.ErrorMessage = Helpers.getString(R.string.ga_message_error_flushed_pnr,
                        "ga_message_error_flushed_pnr");
                // ErrorType 1 marks a flushed PNR, while 2 marks an invalid request above.
                response.ErrorType = 1;
            }
        }

        return response;
    }
}
