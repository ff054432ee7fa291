/*
 * Builds the station picker list from the options of each "#jStation" select element in an HTML
 * response. Position 0 in each select becomes a placeholder entry with an empty code. Every other
 * option becomes a Station carrying its value, its text, and its running days taken from the title
 * attribute. The list becomes Data, and getErrorFromEnquiry runs afterwards and can change the
 * outcome. Exceptions give a generic error with ErrorType 2, and deleteCacheKey always runs.
 */
package com.renlatro.trainreporter.htmlparsers;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.webrequesthandler.HTMLResponse;
import com.renlatro.common.webrequesthandler.IHTMLParser;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.entities.Station;
import com.renlatro.trainreporter.responses.TrainStationListResponse;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TrainStatusStationListParser extends BaseParser implements IHTMLParser {

    @Override
    public BaseObject parseHTML(HTMLResponse response) {
        TrainStationListResponse baseResponse = new TrainStationListResponse();
        try {
            Document doc = Jsoup.parse(response.getResponse());
            ArrayList<Station> stations = new ArrayList<>();
            Elements selectTag = doc.select("#jStation");
            for(int i=0;i<selectTag.size();i++){
                Elements selectOptions = selectTag.get(i).select("option");
                for(int j=0;j<selectOptions.size();j++){
                    if (j == 0) {
                        Station station = new Station();
                        // The empty code marks the "select station" placeholder, so it can be told
                        // apart from real stations.
                        station.Code = "";
                        station.Name = getString(R.string.ga_text_select_station, "ga_text_select_station");
                        stations.add(station);
                    } else {
                        String stnDaysList = selectOptions.get(j).attr("title");
                        Station station = new Station();
                        station.Code = selectOptions.get(j).attr("value");
                        // Only the text before the first "#" holds the days. For example,
                        // "MON,WED#...", gives "MON,WED". A title without "#" is kept whole, and
                        // an empty title gives "".
                        stnDaysList = stnDaysList.split("#")[0];
                        // Any title containing "daily", in any case, is expanded to all seven day
                        // codes, so callers see the same comma-separated form as a title that
                        // lists the days.
                        if (stnDaysList.toLowerCase().contains("daily")) {
                            stnDaysList = "MON,TUE,WED,THU,FRI,SAT,SUN";
                        }
                        station.Day = stnDaysList;
                        station.Name = trimmedInnerText(selectOptions.get(j));
                        stations.add(station);
                    }
                }
                // Success needs at least one real option besides the placeholder. With several
                // selects, the last one decides.
                baseResponse.IsSuccess = selectOptions.size() > 1;
            }
            baseResponse.Data = stations;
            getErrorFromEnquiry(doc, baseResponse);
        } catch (Exception ex) {
            baseResponse.ErrorMessage = getString(R.string.ga_message_error_generic_error,"ga_message_error_generic_error");
            baseResponse.ErrorType = 2;
            logException(ex);
        }
        deleteCacheKey(baseResponse,response.getCacheKey());
        return baseResponse;
    }
}
