/*
 * Reads a fare page into a TrainFareDetail. It checks for error headings first, then reads
 * elements with class table_border by position. The second holds the train type and distance in
 * its row 1, and the third holds one fare line per row after its header. A phrase check on the raw
 * HTML can then turn the result into an ErrorType 1 failure. Data is assigned even on failure, and
 * deleteCacheKey runs last.
 */
package com.renlatro.trainreporter.htmlparsers;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.webrequesthandler.HTMLResponse;
import com.renlatro.common.webrequesthandler.IHTMLParser;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.entities.TrainFareDetail;
import com.renlatro.trainreporter.responses.TrainFareResponse;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TrainFairDetailsParser extends BaseParser implements IHTMLParser
{
    public TrainFairDetailsParser(){}

    @Override
    public BaseObject parseHTML(HTMLResponse baseObject)
    {
        TrainFareResponse response = new TrainFareResponse();
        try
        {
            Document doc = Jsoup.parse(baseObject.getResponse());
            getErrorMessage(doc, response);
            Elements tables = doc.select(".table_border");
            TrainFareDetail data = new TrainFareDetail();

            for (int i = 0; i < tables.size(); i++)
            {
                Elements trs = tables.get(i).select("tr");
                // In the second table only row index 1 is read; cell 0 is the type and cell 1 the
                // distance.
                if (i == 1)
                {
                    for (int j = 0; j < trs.size(); j++)
                    {
                        switch (j)
                        {
                            case 1:
                                response.IsSuccess = true;
                                Elements tds = trs.get(j).select("td");
                                for (int k = 0; k < tds.size(); k++)
                                {
                                    switch (k)
                                    {
                                        case 0:
                                            data.TrainType = trimmedInnerText(tds.get(k));
                                            break;
                                        case 1:
                                            data.Distance = trimmedInnerText(tds.get(k));
                                            break;
                                    }
                                }
                                // The fare list is created only here. The third table appends to
                                // it, so it relies on this row having been read first.
                                data.Fair = new ArrayList<String>();
                                break;
                        }
                    }
                } else if (i == 2)
                {
                    for (int j = 0; j < trs.size(); j++)
                    {
                        // Skips the third table's header row. Each other row becomes one string of
                        // its cell texts joined with " - ". Example: cells "1A" and "2500" give
                        // "1A - 2500", and a row with no cells adds "".
                        if (j != 0)
                        {
                            Elements tds = trs.get(j).select("td");
                            ArrayList<String> list = new ArrayList<String>();
                            for (int k = 0; k < tds.size(); k++)
                            {
                                list.add(trimmedInnerText(tds.get(k)));
                            }
                            data.Fair.add(StringUtil.join(list, " - "));
                        }
                    }
                }
            }
            String html = baseObject.getResponse();
            // Case-sensitive phrase match. ErrorType 1 keeps the page cached.
            if (html.contains("This is not a validClass"))
            {
                response.IsSuccess = false;
                response.ErrorMessage = getString(R.string.ga_message_error_class_not_valid,
                        "ga_message_error_class_not_valid");
                response.ErrorType = 1;
            }
            response.Data = data;
        } catch (Exception e)
        {
            // IsSuccess keeps whatever value it had when the exception was thrown.
            response.ErrorMessage = getString(R.string.ga_message_error_generic_error,
                    "ga_message_error_generic_error");
            response.ErrorType = 2;
            logException(e);
        }
        deleteCacheKey(response, baseObject.getCacheKey());
        return response;
    }
}
