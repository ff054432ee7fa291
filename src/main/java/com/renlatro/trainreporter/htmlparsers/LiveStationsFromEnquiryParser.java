/*
 * Turns a live-station enquiry page into a list of LiveStationDetail rows. Each tr with class
 * basic or lightGrey is one train, and its td cells are read by position: train and route,
 * scheduled times, expected times, delays, platform. IsSuccess becomes true once any row has a
 * cell, which makes the later getErrorFromEnquiry call a no-op. Malformed cell text throws, and
 * the catch turns the whole result into a generic ErrorType 2 failure. deleteCacheKey runs last in
 * both paths.
 */
package com.renlatro.trainreporter.htmlparsers;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.webrequesthandler.HTMLResponse;
import com.renlatro.common.webrequesthandler.IHTMLParser;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.entities.LiveStationDetail;
import com.renlatro.trainreporter.responses.LiveStationResponse;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * This Class Is Responsible For Extracting Detail From Enquiry Page
 */
public class LiveStationsFromEnquiryParser extends BaseParser implements IHTMLParser {

    @Override
    public BaseObject parseHTML(HTMLResponse htmlResponse) {
        LiveStationResponse response = new LiveStationResponse();
        try
        {
            Document doc = Jsoup.parse(htmlResponse.getResponse());
            // Matches rows carrying either class, in document order.
            Elements trs = doc.select("tr.basic, tr.lightGrey");
            ArrayList<LiveStationDetail> items = new ArrayList<LiveStationDetail>();
            for (int i = 0; i < trs.size(); i++)
            {
                LiveStationDetail station = new LiveStationDetail();
                Elements rows = trs.get(i).select("td");
                // Only rows with at least one td are added, so rows without cells are skipped.
                boolean isOk = false;
                for (int j = 0; j < rows.size(); j++)
                {
                    // Set inside the cell loop, so a single data cell anywhere on the page counts
                    // as success.
                    response.IsSuccess = true;
                    isOk = true;
                    switch (j)
                    {
                        // Links give the number and then the name. The bracketed part of the cell
                        // text gives the endpoints. Example: "... [ABC - XYZ]" becomes "ABC - XYZ"
                        // after both substrings, then splits into "ABC" and "XYZ". A missing "]"
                        // or a missing "-" throws.
                        case 0:
                            Elements as = rows.get(j).select("a");
                            for (int k = 0; k < as.size(); k++)
                            {
                                switch (k)
                                {
                                    case 0:
                                        station.TrainNumber = trimmedInnerText(as.get(k));
                                        break;
                                    case 1:
                                        station.TrainName = trimmedInnerText(as.get(k));
                                        break;
                                }
                            }
                            String result = trimmedInnerText(rows.get(j));
                            int startIndex = result.indexOf("[");
                            result = result.substring(startIndex + 1);
                            int endIndex = result.indexOf("]");
                            result = result.substring(0, endIndex);
                            String[] fromTo = result.split("-");
                            station.From = fromTo[0].trim();
                            station.To = fromTo[1].trim();
                            break;
                        // Text such as "10:15 10:20" splits on single spaces into STA and STD.
                        // Fewer than two tokens throws.
                        case 1:
                            result = trimmedInnerText(rows.get(j));
                            String[] times = result.split(" ");
                            station.STA = times[0].trim();
                            station.STD = times[1].trim();
                            break;
                        // Cells are visited in order, so STA and STD are already set here. Each
                        // delay flag is true when the expected time differs from the scheduled
                        // one, ignoring case.
                        case 2:
                            Elements expectedTimeFonts = rows.get(j).select("font");
                            for (int k = 0; k < expectedTimeFonts.size(); k++)
                            {
                                switch (k)
                                {
                                    case 0:
                                        station.ETA = trimmedInnerText(expectedTimeFonts.get(k));
                                        station.IsETADelayed = !station.STA.equalsIgnoreCase(station.ETA);
                                        break;
                                    case 1:
                                        station.ETD = trimmedInnerText(expectedTimeFonts.get(k));
                                        station.IsETDDelayed = !station.STD.equalsIgnoreCase(station.ETD);
                                        break;
                                }
                            }
                            break;
                        // Any text containing "RT" clears the delay flag and is normalised to
                        // exactly "RT". Any other text is kept as the delay and flagged.
                        case 3:
                            Elements delayFonts = rows.get(j).select("font");
                            for (int k = 0; k < delayFonts.size(); k++)
                            {
                                switch (k)
                                {
                                    case 0:
                                        station.ArrivalDelay = trimmedInnerText(delayFonts.get(k));
                                        station.IsArrivalDelay = (!station.ArrivalDelay.contains("RT"));
                                        if (!station.IsArrivalDelay)
                                            station.ArrivalDelay = "RT";
                                        break;
                                    case 1:
                                        station.DepartureDelay = trimmedInnerText(delayFonts.get(k));
                                        station.IsDepartureDelay = (!station.DepartureDelay.contains("RT"));
                                        if (!station.IsDepartureDelay)
                                            station.DepartureDelay = "RT";
                                        break;
                                }
                            }
                            break;
                        // The fifth cell holds the platform; any further cells are ignored.
                        case 4:
                            station.PlatForm = trimmedInnerText(rows.get(j));
                            break;
                    }
                }
                if (isOk)
                {
                    Helpers.logDebug(station.toString());
                    items.add(station);
                }
            }
            // Runs after the rows so that it only reports a page message when no row produced
            // data.
            getErrorFromEnquiry(doc, response);
            response.Data = items;
        }
        catch (Exception ex)
        {
            // Any exception discards the partial result, and Data is not assigned on this path.
            response.IsSuccess = false;
            response.ErrorMessage = getString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error");
            response.ErrorType = 2;
            logException(ex);
        }
        // Runs after both paths so the cache decision sees the final IsSuccess and ErrorType.
        deleteCacheKey(response, htmlResponse.getCacheKey());
        return response;
    }
}
