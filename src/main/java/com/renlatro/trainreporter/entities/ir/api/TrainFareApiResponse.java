/*
 * Maps a fare reply onto a TrainFareResponse. Without error text it builds a TrainFareDetail whose
 * fare is a list of labelled "name: tab value" lines, ending in a separator and the total. With
 * error text it fails and picks the message by keyword.
 */
package com.renlatro.trainreporter.entities.ir.api;

import android.text.TextUtils;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.entities.TrainFareDetail;
import com.renlatro.trainreporter.responses.TrainFareResponse;

import java.util.ArrayList;

public class TrainFareApiResponse {
    public String errorMessage;
    public String trainNumber;
    public String trainName;
    public String distance;
    public String baseFare;
    public String reservationCharge;
    public String superfastCharge;
    public String fuelAmount;

    public String tatkalFare;
    public String goodsServiceTax;
    public String otherCharge;
    public String cateringCharge;
    public String dynamicFare;
    public String totalFare;

    public TrainFareResponse convert() {
        TrainFareResponse r = new TrainFareResponse();

        if (TextUtils.isEmpty(errorMessage)) {
            r.IsSuccess = true;

            TrainFareDetail f = new TrainFareDetail();
            f.Distance = distance;
            // The reply carries no train type, so a fixed NA is stored.
            f.TrainType = "NA";

            ArrayList<String> fairList = new ArrayList<>();

            // Values are appended as given, and by Java string concatenation a null field appears
            // as "null".
            fairList.add("Base Fare: \t" + baseFare);
            fairList.add("Reservation Charge: \t" + reservationCharge);
            fairList.add("Super Fast Charge: \t" + superfastCharge);
            fairList.add("Fuel Charge: \t" + fuelAmount);


            fairList.add("Tatkal Fare: \t" + tatkalFare);
            fairList.add("GST: \t" + goodsServiceTax);
            fairList.add("Other Charge: \t" + otherCharge);
            fairList.add("Catering Charge: \t" + cateringCharge);
            fairList.add("Dynamic Fare: \t" + dynamicFare);
            // The separator line sets the total apart as the last entry.
            fairList.add("**********----------**********");
            fairList.add("Total Fare: \t" + totalFare);

            f.Fair = fairList;
            r.Data = f;
        } else {
            r.IsSuccess = false;
            // The text before the first dash becomes the message, and the captcha check reads only
            // this part.
            r.ErrorMessage = errorMessage.split("-")[0];

            // A captcha error is flagged as retryable but shown as the generic error string.
            if (r.ErrorMessage.toLowerCase().contains("captcha")) {
                r.isRetry = true;
                r.ErrorMessage = Helpers.getString(R.string.ga_message_error_generic_error,
                        "ga_message_error_generic_error");
            }

            // Reads the full error text case-sensitively and replaces any earlier message, while
            // isRetry stays as it was set.
            if (errorMessage.contains("unavailable at this time")) {
                r.IsSuccess = false;
                r.ErrorMessage = Helpers.getString(R.string.ga_message_error_facility_not_available,
                        "ga_message_error_facility_not_available");
            }
        }

        return r;
    }
}
