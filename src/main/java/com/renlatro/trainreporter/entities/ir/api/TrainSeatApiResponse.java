/*
 * Maps a seat-availability reply onto a TrainSeatResponse. On success it converts the first day's
 * ApiTrainSeat. With error text it chooses the message using the same keyword checks as the fare
 * conversion.
 */
package com.renlatro.trainreporter.entities.ir.api;

import android.text.TextUtils;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.responses.TrainSeatResponse;

import java.util.List;

public class TrainSeatApiResponse {
    public String errorMessage;
    public String trainNumber;
    public String trainName;
    public List<ApiTrainSeat> avlDayList;


    public TrainSeatResponse convert() {
        TrainSeatResponse t = new TrainSeatResponse();

        if (TextUtils.isEmpty(errorMessage)) {
            t.IsSuccess = true;

            // Only the first day's availability is used
            t.Data = avlDayList.get(0).convert();
        } else {
            t.IsSuccess = false;
            // The message starts as the text before the first dash, which is the part the captcha
            // check reads.
            t.ErrorMessage = errorMessage.split("-")[0];

            if (t.ErrorMessage.toLowerCase().contains("captcha")) {
                t.isRetry = true;
                t.ErrorMessage = Helpers.getString(R.string.ga_message_error_generic_error,
                        "ga_message_error_generic_error");
            }

            // Searches the full error text, so it also matches wording after a dash, and it
            // overrides the captcha message when both apply.
            if (errorMessage.contains("unavailable at this time")) {
                t.IsSuccess = false;
                t.ErrorMessage = Helpers.getString(R.string.ga_message_error_facility_not_available,
                        "ga_message_error_facility_not_available");
            }
        }

        return t;
    }
}
