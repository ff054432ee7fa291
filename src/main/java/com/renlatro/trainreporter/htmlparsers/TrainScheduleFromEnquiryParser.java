/*
 * Turns an enquiry-page HTML response into a TrainScheduleResponse holding one TrainSchedule: the
 * train header and run days come from the second "table-striped" table, and the station rows come
 * from the third. Only the first tbody of each of those tables is read. After the loops,
 * getErrorFromEnquiry inspects the same document and response before the schedule is attached as
 * Data. Any exception during parsing marks the response as failed with ErrorType 2. deleteCacheKey
 * then runs on both the success and failure paths before the response is returned.
 */
package com.renlatro.trainreporter.htmlparsers;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.webrequesthandler.HTMLResponse;
import com.renlatro.common.webrequesthandler.IHTMLParser;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.entities.Node;
import com.renlatro.trainreporter.entities.TrainSchedule;
import com.renlatro.trainreporter.responses.TrainScheduleResponse;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TrainScheduleFromEnquiryParser extends BaseParser implements IHTMLParser {

    @Override
    public BaseObject parseHTML(HTMLResponse response) {
        TrainScheduleResponse baseResponse = new TrainScheduleResponse();
        try {
            Document doc = Jsoup.parse(response.getResponse());
            Elements tables = doc.select("table.table-striped");
            TrainSchedule trainSchedule = new TrainSchedule();
            // The loop is walked by index so that position decides meaning: index 1 is the header
            // table, index 2 is the route table, and all other tables are ignored.
            for (int i = 0; i < tables.size(); i++) {
                if (i == 1) {
                    Elements tbodyTable = tables.get(i).select("tbody");
                    for (int j = 0; j < tbodyTable.size(); j++) {
                        if (j == 0) {
                            // Success is flagged as soon as the header table has a tbody, even
                            // before any cell is read.
                            baseResponse.IsSuccess = true;
                            Elements trBody = tbodyTable.get(j).select("tr");
                            // This source has no "runs from source" data, so the ga_text_na string
                            // is stored instead.
                            trainSchedule.RunsFromSource = getString(R.string.ga_text_na, "ga_text_na");
                            for (int k = 0; k < trBody.size(); k++) {
                                if (k == 0) {
                                    Elements tdHeader = trBody.get(k).select("td");
                                    for (int l = 0; l < tdHeader.size(); l++) {
                                        if (l == 0) {
                                            String numberAndName = trimmedInnerText(tdHeader.get(l));
                                            // The first eight characters are passed to
                                            // Helpers.getNumeric and the result becomes TrainNo.
                                            // Removing that value from the full text leaves the
                                            // name. A cell shorter than eight characters makes
                                            // substring throw, and the parse ends in the catch.
                                            trainSchedule.TrainNo = Helpers.getNumeric(numberAndName.substring(0, 8));
                                            trainSchedule.TrainName = numberAndName.replace(trainSchedule.TrainNo, "");
                                        }
                                    }
                                    // Nodes is created only here, on the header row. The route
                                    // table below depends on it.
                                    trainSchedule.Nodes = new ArrayList<>();
                                } else {
                                    Elements tdHeader = trBody.get(k).select("td");
                                    for (int l = 0; l < tdHeader.size(); l++) {
                                        if (l == 0) {
                                            // Each later row overwrites RunsOn, so the last row's
                                            // first cell wins.
                                            trainSchedule.RunsOn = trimmedInnerText(tdHeader.get(l));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else
                if (i == 2) {
                    Elements tbodyTable = tables.get(i).select("tbody");
                    for (int j = 0; j < tbodyTable.size(); j++) {
                        if (j == 0) {
                            Elements trBody = tbodyTable.get(j).select("tr");
                            // Starts at row 1, which skips the route table's header row.
                            for (int k = 1; k < trBody.size(); k++) {

                                Node trainNode = new Node();

                                Elements tdHeader = trBody.get(k).select("td");
                                for (int l = 0; l < tdHeader.size(); l++) {
                                    // HaltTime and RouteNo are not columns in this table, so both
                                    // get the ga_text_na string. They are reassigned on every
                                    // cell, but the value is always the same.
                                    trainNode.HaltTime = getString(R.string.ga_text_na, "ga_text_na");
                                    trainNode.RouteNo = getString(R.string.ga_text_na, "ga_text_na");
                                    switch (l) {
                                        case 1:
                                            trainNode.StnName = trimmedInnerText(tdHeader.get(l));
                                            break;
                                        case 2:
                                            trainNode.StnCode = trimmedInnerText(tdHeader.get(l));
                                            break;
                                        case 3:
                                            String arrivalTime = trimmedInnerText(tdHeader.get(l));
                                            trainNode.ArrivalTime = arrivalTime;
                                            // Type encodes the station's role: 1 is the source
                                            // (arrival shows "SRC"), 2 is the destination, and 0
                                            // is an intermediate stop.
                                            trainNode.Type = arrivalTime.equalsIgnoreCase("SRC") ? 1 : 0;
                                            break;
                                        case 4:
                                            String departureTime = trimmedInnerText(tdHeader.get(l));
                                            trainNode.DepTime = departureTime;
                                            // A source node keeps Type 1, whatever its departure
                                            // cell says. Otherwise "DSTN" gives 2. For example,
                                            // arrival "22:30" with departure "DSTN" gives 0 then
                                            // 2, while arrival "SRC" with departure "06:15" stays
                                            // 1.
                                            trainNode.Type = trainNode.Type == 0 ? (departureTime.equalsIgnoreCase("DSTN") ? 2 : 0) : 1;
                                            break;
                                        case 5:
                                            trainNode.Distance = trimmedInnerText(tdHeader.get(l));
                                            break;
                                        case 6:
                                            trainNode.Day = trimmedInnerText(tdHeader.get(l)) ;
                                            break;
                                        default:

                                            break;
                                    }

                                }
                                // This works only if Nodes was created from the header table. If
                                // it was not, the add throws and the catch reports a generic
                                // error.
                                trainSchedule.Nodes.add(trainNode);
                            }
                        }
                    }
                }
            }
            // This runs after parsing, so whatever it does to baseResponse can override the
            // success flag set above.
            getErrorFromEnquiry(doc, baseResponse);
            baseResponse.Data = trainSchedule;
        } catch (Exception ex) {
            baseResponse.IsSuccess = false;
            baseResponse.ErrorMessage = getString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error");
            baseResponse.ErrorType = 2;
            logException(ex);
        }
        deleteCacheKey(baseResponse, response.getCacheKey());
        return baseResponse;
    }

}
