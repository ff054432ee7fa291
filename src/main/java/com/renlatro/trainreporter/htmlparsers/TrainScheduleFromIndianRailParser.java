/*
 * Turns a schedule-page HTML response into a TrainScheduleResponse by reading tables with class
 * "table_border_both" by position. The first table's second row gives the train number, name,
 * runs-from-source value and run days. The second table gives one Node per station row.
 * getErrorMessage runs first, but the success flag set during parsing and a later text check for
 * "No Matching Trains Found" can still change the outcome. Exceptions produce a generic error with
 * ErrorType 2, and deleteCacheKey runs on every path.
 */
package com.renlatro.trainreporter.htmlparsers;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.webrequesthandler.HTMLResponse;
import com.renlatro.common.webrequesthandler.IHTMLParser;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.entities.Node;
import com.renlatro.trainreporter.entities.TrainSchedule;
import com.renlatro.trainreporter.responses.TrainScheduleResponse;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TrainScheduleFromIndianRailParser extends BaseParser implements IHTMLParser {

    @Override
    public BaseObject parseHTML(HTMLResponse response) {
        TrainScheduleResponse baseResponse = new TrainScheduleResponse();
        try {
            Document doc = Jsoup.parse(response.getResponse());
            getErrorMessage(doc,baseResponse);
            Elements tables = doc.select(".table_border_both");
            TrainSchedule trainSchedule = new TrainSchedule();
            for(int i=0;i<tables.size();i++){
                // Despite its name, tbody holds the table's tr rows. Row 0 is a header in both
                // tables used.
                Elements tbody =tables.get(i).select("tr");
                if(i == 0){
                    // Without a data row, no train details are read. Nodes then stays uncreated
                    // and IsSuccess is not set here.
                    if(tbody.size() > 1) {
                        Elements td = tbody.get(1).select("td");
                        List<String> runsOn = new ArrayList<>();
                        for (int j = 0; j < td.size(); j++) {
                            switch (j) {
                                case 0:
                                    trainSchedule.TrainNo = trimmedInnerText(td.get(j));
                                    break;
                                case 1:
                                    trainSchedule.TrainName = trimmedInnerText(td.get(j));
                                    break;
                                case 2:
                                    trainSchedule.RunsFromSource = trimmedInnerText(td.get(j));
                                    break;
                                default:
                                    // Every cell after the third is treated as one running day and
                                    // collected in order.
                                    runsOn.add(trimmedInnerText(td.get(j)));
                                    break;

                            }
                            // RunsOn is recomputed after each cell, so only the value after the
                            // last cell matters. Exactly seven day cells give the "daily" text.
                            // Otherwise the days are joined into the ga_text_days_of_run format;
                            // for example, cells "MON", "WED", "FRI" are joined as "MON, WED,
                            // FRI".
                            trainSchedule.RunsOn = runsOn.size() == 7 ? BaseApplication.getInstance().getString(R.string.ga_text_days_of_run_daily) : String.format(BaseApplication.getInstance().getString(R.string.ga_text_days_of_run), StringUtil.join(runsOn, ", "));
                            // Nodes is created and success is set only when the details row has at
                            // least one cell. The station table relies on Nodes existing.
                            trainSchedule.Nodes = new ArrayList<>();
                            baseResponse.IsSuccess = true;
                        }
                    }
                }else
                if(i == 1){
                    for(int k=0;k<tbody.size();k++) {
                        // the first row is the table header
                        if (k >= 1 && k < tbody.size()) {
                            Elements td = tbody.get(k).select("td");
                            Node trainNode = new Node();
                            boolean toAddNode = false;
                            for (int l = 0; l < td.size(); l++) {
                                switch (l) {
                                    case 1:
                                        trainNode.StnCode = trimmedInnerText(td.get(l));
                                        break;
                                    case 2:
                                        // A row counts as a station only if it has a name cell.
                                        // Shorter rows are dropped instead of being added
                                        // half-filled.
                                        toAddNode = true;
                                        trainNode.StnName = trimmedInnerText(td.get(l));
                                        break;
                                    case 3:
                                        trainNode.RouteNo = trimmedInnerText(td.get(l));
                                        break;
                                    case 4:
                                        String arrivalTime = trimmedInnerText(td.get(l));
                                        trainNode.ArrivalTime = arrivalTime;
                                        // Type is 1 for "Source", 2 for "Destination" (see the
                                        // next case) and 0 for intermediate stops.
                                        trainNode.Type = arrivalTime.equalsIgnoreCase("Source") ? 1 : 0;
                                        break;
                                    case 5:
                                        String departureTime = trimmedInnerText(td.get(l));
                                        trainNode.DepTime = departureTime;
                                        trainNode.Type = trainNode.Type == 0 ? (departureTime.equalsIgnoreCase("Destination") ? 2 : 0) : 1;
                                        break;
                                    case 6:
                                        // Halt time is kept only for intermediate stops. This
                                        // relies on columns 4 and 5 having already set Type in the
                                        // same row.
                                        trainNode.HaltTime = trainNode.Type == 0 ? trimmedInnerText(td.get(l)) : "";
                                        break;
                                    case 7:
                                        trainNode.Distance = trimmedInnerText(td.get(l));
                                        break;
                                    case 8:
                                        trainNode.Day = trimmedInnerText(td.get(l));
                                        break;
                                    default:
                                        break;
                                }

                            }
                            if(toAddNode)
                                trainSchedule.Nodes.add(trainNode);
                        }
                    }
                }
            }
            // This is a plain-text check on the raw HTML and overrides any success flag set while
            // parsing. Data is still attached below.
            if(response.getResponse().contains("No Matching Trains Found")) {
                baseResponse.IsSuccess = false;
                baseResponse.ErrorMessage =  getString(R.string.ga_message_error_no_matching_trains,"ga_message_error_no_matching_trains");
                baseResponse.ErrorType = 1;
            }
            baseResponse.Data     = trainSchedule;
        }catch (Exception ex) {
            baseResponse.ErrorMessage = getString(R.string.ga_message_error_generic_error,"ga_message_error_generic_error");
            baseResponse.ErrorType = 2;
            Helpers.logDebug(ex);
            logException(ex);
        }
        deleteCacheKey(baseResponse,response.getCacheKey());
        return baseResponse;
    }

}
