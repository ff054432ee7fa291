/*
 * Reads a status HTML response into a TrainStatusResponse whose Data is a list of key/value
 * TrainStatus pairs. Each row of the first tbody of every table with id "ResTab" gives one pair:
 * the first cell is the key and the second is the value. getErrorFromEnquiry runs after Data is
 * set and can override the success flag. Exceptions give a generic error with ErrorType 2, and
 * deleteCacheKey runs on every path.
 */
package com.renlatro.trainreporter.htmlparsers;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.webrequesthandler.HTMLResponse;
import com.renlatro.common.webrequesthandler.IHTMLParser;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.entities.TrainStatus;
import com.renlatro.trainreporter.responses.TrainStatusResponse;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TrainStatusDetailParser extends BaseParser implements IHTMLParser {

    @Override
    public BaseObject parseHTML(HTMLResponse response) {
        TrainStatusResponse baseResponse = new TrainStatusResponse();
        try {
            Document doc = Jsoup.parse(response.getResponse());
            ArrayList<TrainStatus> trainStatusList = new ArrayList<>();
            Elements table = doc.select("table[id=ResTab]");
            for(int i=0;i<table.size();i++){
                // Finding any ResTab table counts as success, even if it has no rows.
                baseResponse.IsSuccess = true;
                Elements trHead =table.get(i).select("tbody");
                for(int k=0;k<trHead.size();k++){
                    if (k == 0) {
                        Elements trBody = trHead.get(k).select("tr");
                        for (int l = 0; l < trBody.size(); l++) {
                            Elements td = trBody.get(l).select("td");
                            TrainStatus trainStatus = new TrainStatus();
                            // Cells after the second are ignored. A row with fewer cells still
                            // yields a TrainStatus, with the missing fields left unset.
                            for(int m=0;m<td.size();m++) {
                                switch (m) {
                                    case 0:
                                        trainStatus.Key = trimmedInnerText(td.get(m));
                                        break;
                                    case 1:
                                        trainStatus.Value = trimmedInnerText(td.get(m));
                                        break;
                                    default:
                                        break;

                                }
                            }
                            // Each row is added, header-like rows included, so the list size
                            // equals the row count.
                            trainStatusList.add(trainStatus);
                        }
                    }
                }
            }
            baseResponse.Data = trainStatusList;
            getErrorFromEnquiry(doc, baseResponse);
        } catch (Exception ex) {
            baseResponse.ErrorMessage = getString(R.string.ga_message_error_generic_error,"ga_message_error_generic_error");
            baseResponse.ErrorType = 2;
            Helpers.logDebug(ex);
            logException(ex);
        }
        deleteCacheKey(baseResponse,response.getCacheKey());
        return baseResponse;
    }
}
