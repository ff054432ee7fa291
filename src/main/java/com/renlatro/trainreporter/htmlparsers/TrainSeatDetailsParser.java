/*
 * Reads a seat-availability HTML response into a TrainSeatResponse holding one
 * TrainSeatAvailability. Only the second "table_border" table is used: its first tbody's second
 * row supplies the date and the availability text. After parsing, plain-text checks on the raw
 * HTML turn known messages into user errors with ErrorType 1. Exceptions give a generic error with
 * ErrorType 2. deleteCacheKey always runs before returning.
 */
package com.renlatro.trainreporter.htmlparsers;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.webrequesthandler.HTMLResponse;
import com.renlatro.common.webrequesthandler.IHTMLParser;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.entities.TrainSeatAvailability;
import com.renlatro.trainreporter.responses.TrainSeatResponse;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TrainSeatDetailsParser extends  BaseParser implements IHTMLParser {

    @Override
    public BaseObject parseHTML(HTMLResponse response) {
        TrainSeatResponse baseResponse = new TrainSeatResponse();
        try {
            Document doc = Jsoup.parse(response.getResponse());
            // This is called before the tables are read, so IsSuccess set below can follow
            // whatever it records.
            getErrorMessage(doc,baseResponse);
            Elements tables = doc.select(".table_border");
            TrainSeatAvailability seatAvailability = new TrainSeatAvailability();
            for(int i=0;i<tables.size();i++){
                Elements tbody =tables.get(i).select("tbody");
                if(i == 1) {
                    if(tbody.size() > 0) {
                        Elements trDetails = tbody.get(0).select("tr");
                        // Success is set once the table has a tbody, even if the data row is
                        // missing and the fields stay unset.
                        baseResponse.IsSuccess = true;
                        for (int j = 0; j < trDetails.size(); j++) {
                            // Only row 1, the first row after the header, is read. Later dates in
                            // the table are ignored.
                            if (j == 1) {
                                Elements td = trDetails.get(j).select("td");
                                for (int k = 0; k < td.size(); k++) {
                                    switch (k) {
                                        case 1:
                                            seatAvailability.SeatDate = trimmedInnerText(td.get(k));
                                            break;
                                        case 2:
                                            seatAvailability.Availability =trimmedInnerText(td.get(k));
                                            break;
                                        default:
                                            break;

                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The two messages are checked in order, so the ISL message takes precedence if both
            // appear. Either one clears the success flag.
            if(response.getResponse().contains("ISL Of the Train")) {
                baseResponse.IsSuccess = false;
                baseResponse.ErrorMessage =  getString(R.string.ga_message_error_station_not_in_isl,"ga_message_error_station_not_in_isl");
                baseResponse.ErrorType = 1;
            }else
            if(response.getResponse().contains("Class does not exist")) {
                baseResponse.IsSuccess = false;
                baseResponse.ErrorMessage =  getString(R.string.ga_message_error_class_does_not_exist,"ga_message_error_class_does_not_exist");
                baseResponse.ErrorType = 1;
            }
            // Data is attached even when an error was detected, so callers should check IsSuccess
            // first.
            baseResponse.Data = seatAvailability;
        }catch (Exception ex) {
            baseResponse.ErrorMessage = getString(R.string.ga_message_error_generic_error,"ga_message_error_generic_error");
            baseResponse.ErrorType = 2;
            logException(ex);
        }
        deleteCacheKey(baseResponse,response.getCacheKey());
        return baseResponse;
    }

}
