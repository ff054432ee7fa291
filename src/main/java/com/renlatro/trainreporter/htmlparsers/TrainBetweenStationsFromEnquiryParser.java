/*
 * Parses a trains-between-stations page. Only the second table.table-striped and its first tbody
 * are read. Rows come in pairs: an even row starts a new TrainBetweenStationDetail with number,
 * name and travel time. The odd row after it fills the run days, the endpoints and the times, then
 * adds the object to the list. IsSuccess is set once that tbody is found, so getErrorFromEnquiry
 * only reports when it is missing. Exceptions become a generic ErrorType 2 failure, and
 * deleteCacheKey runs last.
 */
package com.renlatro.trainreporter.htmlparsers;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.webrequesthandler.HTMLResponse;
import com.renlatro.common.webrequesthandler.IHTMLParser;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.entities.TrainBetweenStationDetail;
import com.renlatro.trainreporter.responses.TrainBetweenStationResponse;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TrainBetweenStationsFromEnquiryParser extends BaseParser implements IHTMLParser
{
    @Override
    public BaseObject parseHTML(HTMLResponse htmlResponse)
    {
        TrainBetweenStationResponse response = new TrainBetweenStationResponse();
        try
        {
            Document doc = Jsoup.parse(htmlResponse.getResponse());
            Elements data = doc.select("table.table-striped");
            TrainBetweenStationDetail currentObject = null;
            ArrayList<TrainBetweenStationDetail> items = new ArrayList<TrainBetweenStationDetail>();
            for (int i = 0; i < data.size(); i++)
            {
                // Index 1 is the second matching table; the others are ignored.
                if (i == 1)
                {
                    Elements trList = data.get(i).select("tbody");
                    for (int j = 0; j < trList.size(); j++)
                    {
                        if (j == 0)
                        {
                            response.IsSuccess = true;
                            Elements rows = trList.get(j).select("tr");
                            for (int k = 0; k < rows.size(); k++)
                            {
                                // Pairs rows by parity. Rows 0 and 1 form the first train and rows
                                // 2 and 3 the second. A trailing even row with no odd row after it
                                // is never added.
                                if (k % 2 == 0)
                                {
                                    currentObject = new TrainBetweenStationDetail();
                                    // Seven slots, one for each of the seven day cells in the
                                    // following odd row, indexed by cell position.
                                    currentObject.DaysOfRun = new int[7];
                                    Elements tdList = rows.get(k).select("td");
                                    for (int l = 0; l < tdList.size(); l++)
                                    {
                                        switch (l)
                                        {
                                            case 0:
                                                String numberAndName = trimmedInnerText(tdList.get(l));
                                                // The number is whatever Helpers.getNumeric returns
                                                // from the first ten characters. Every occurrence of
                                                // it is then removed from the full text to leave the
                                                // name, which is not trimmed again. Text shorter
                                                // than ten characters throws.
                                                currentObject.TrainNumber = Helpers.getNumeric(numberAndName.substring(0, 10));
                                                currentObject.TrainName = numberAndName.replace(currentObject.TrainNumber,
                                                        "");
                                                break;
                                            case 1:
                                                currentObject.TravelTime = trimmedInnerText(tdList.get(l));
                                                break;
                                        }
                                    }
                                } else
                                {
                                    Elements tdList = rows.get(k).select("td");
                                    for (int l = 0; l < tdList.size(); l++)
                                    {
                                        switch (l)
                                        {
                                            // Cells 0–6 give one flag per day: 1 unless the cell
                                            // has class dayOfRunStyleX, otherwise 0.
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                            case 6:
                                                Element tdElement = tdList.get(l);
                                                if (currentObject != null && currentObject.DaysOfRun != null)
                                                    currentObject.DaysOfRun[l] = !tdElement.hasClass
                                                            ("dayOfRunStyleX") ? 1 : 0;
                                                break;
                                            case 7:
                                                // Splits on single spaces, taking the first token as
                                                // origin and the second as destination. Fewer than
                                                // two tokens throws.
                                                String[] stationCodes = trimmedInnerText(tdList.get(l)).split(" ");
                                                if (currentObject != null)
                                                {
                                                    currentObject.Origin = stationCodes[0].trim();
                                                    currentObject.Destination = stationCodes[1].trim();
                                                }
                                                break;
                                            case 8:
                                                // Same split for the times: the first token is the
                                                // departure and the second the arrival.
                                                String[] time = trimmedInnerText(tdList.get(l)).split(" ");
                                                if (currentObject != null)
                                                {
                                                    currentObject.DepTime = time[0].trim();
                                                    currentObject.ArrTime = time[1].trim();
                                                }
                                                break;
                                        }
                                    }
                                    // Adds the train once its second row has been read completely.
                                    if (currentObject != null)
                                        items.add(currentObject);
                                }
                            }
                        }
                    }
                }
            }
            // Has effect only when the expected tbody was not found, because IsSuccess is
            // otherwise already true.
            getErrorFromEnquiry(doc, response);
            response.Data = items;
        } catch (Exception e)
        {
            response.IsSuccess = false;
            response.ErrorMessage = getString(R.string.ga_message_error_generic_error,
                    "ga_message_error_generic_error");
            response.ErrorType = 2;
            logException(e);
        }
        // Runs after both paths so the cache decision sees the final state.
        deleteCacheKey(response, htmlResponse.getCacheKey());
        return response;
    }
}
