/*
 * Builds PNR status data from a result page. First it checks for a centred error heading, then it
 * reads the tables with class table_border. The first table's third row holds the journey details,
 * and the second table holds passenger rows followed by the chart state. After parsing, phrases
 * found in the raw HTML override success with localised messages. Data is assigned even when the
 * response is a failure, and deleteCacheKey runs last.
 */
package com.renlatro.trainreporter.htmlparsers;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.webrequesthandler.HTMLResponse;
import com.renlatro.common.webrequesthandler.IHTMLParser;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.entities.PNRStatusData;
import com.renlatro.trainreporter.entities.Passenger;
import com.renlatro.trainreporter.responses.PNRStatusResponse;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PnrStatusParser extends BaseParser implements IHTMLParser
{
    @Override
    public BaseObject parseHTML(HTMLResponse baseObject)
    {
        PNRStatusResponse response = new PNRStatusResponse();
        try
        {
            Document doc = Jsoup.parse(baseObject.getResponse());
            // Runs before the tables are read. A journey row found later sets IsSuccess back to
            // true while leaving the message set here.
            getErrorMessage(doc, response);
            Elements tables = doc.select("table.table_border");
            PNRStatusData data = new PNRStatusData();
            for (int i = 0; i < tables.size(); i++)
            {
                Elements trs = tables.get(i).select("tr");
                // In the first table only row index 2 is read, and its cells 0–7 map positionally
                // onto the journey fields.
                if (i == 0)
                {
                    for (int j = 0; j < trs.size(); j++)
                    {
                        switch (j)
                        {
                            case 2:
                                response.IsSuccess = true;
                                Elements tds = trs.get(j).select("td");
                                for (int k = 0; k < tds.size(); k++)
                                {
                                    switch (k)
                                    {
                                        case 0:
                                            data.TrainNumber = trimmedInnerText(tds.get(k));
                                            break;
                                        case 1:
                                            data.TrainName = trimmedInnerText(tds.get(k));
                                            break;
                                        case 2:
                                            data.BoardingDate = trimmedInnerText(tds.get(k));
                                            break;
                                        case 3:
                                            data.From = trimmedInnerText(tds.get(k));
                                            break;
                                        case 4:
                                            data.To = trimmedInnerText(tds.get(k));
                                            break;
                                        case 5:
                                            data.ReservedUpTo = trimmedInnerText(tds.get(k));
                                            break;
                                        case 6:
                                            data.BoardingPoint = trimmedInnerText(tds.get(k));
                                            break;
                                        case 7:
                                            data.Class = trimmedInnerText(tds.get(k));
                                            break;
                                    }
                                }
                                // The passenger list is created only when this row exists. The
                                // second table's passengers are appended to it.
                                data.Passengers = new ArrayList<Passenger>();
                                break;
                        }
                    }
                } else if (i == 1)
                {
                    for (int j = 0; j < trs.size(); j++)
                    {
                        Elements ps = trs.get(j).select("td");
                        // Skips the header row and the last two rows, and needs at least three
                        // cells. Example: with 6 rows, rows 1–3 are passengers, row 4 is the chart
                        // row and row 5 is ignored.
                        if (j >= 1 && j < trs.size() - 2 && ps.size() > 2)
                        {
                            Passenger passenger = new Passenger();
                            passenger.Name = trimmedInnerText(ps.get(0));
                            passenger.BookingStatus = trimmedInnerText(ps.get(1));
                            passenger.CurrentStatus = trimmedInnerText(ps.get(2));
                            data.Passengers.add(passenger);
                        }
                        // Reads the chart state from the second cell of the second-to-last row.
                        // Text such as "Chart Not Prepared" contains "NOT" once upper-cased, which
                        // gives false.
                        if (j == trs.size() - 2 && ps.size() >= 2)
                        {
                            data.IsChartPrepared = !trimmedInnerText(ps.get(1)).toUpperCase().contains("NOT");
                        }
                    }
                }
            }
            String html = baseObject.getResponse();
            // Sets the message but leaves ErrorType as it was, which affects whether
            // deleteCacheKey drops the entry.
            if (html.contains("unavailable at this time"))
            {
                response.IsSuccess = false;
                response.ErrorMessage = getString(R.string.ga_message_error_facility_not_available,
                        "ga_message_error_facility_not_available");
            }
            // The match ignores case through upper-casing. ErrorType 1 keeps this page cached.
            if (html.toUpperCase().contains("FLUSHED PNR"))
            {
                response.IsSuccess = false;
                response.ErrorMessage = getString(R.string.ga_message_error_flushed_pnr,
                        "ga_message_error_flushed_pnr");
                response.ErrorType = 1;
            }
            response.Data = data;
        } catch (Exception e)
        {
            // IsSuccess keeps the value it had when the exception was thrown.
            response.ErrorMessage = getString(R.string.ga_message_error_generic_error,
                    "ga_message_error_generic_error");
            response.ErrorType = 2;
            Helpers.logDebug(e);
            logException(e);
        }
        deleteCacheKey(response, baseObject.getCacheKey());
        return response;
    }
}
