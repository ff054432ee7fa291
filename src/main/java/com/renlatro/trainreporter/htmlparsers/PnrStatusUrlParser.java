/*
 * Extracts the action URL of the form on a page into the response Data. If there are several
 * forms, the loop leaves the last one's action. With no form, IsSuccess and Data keep their
 * defaults. Exceptions become a generic ErrorType 2 failure, and deleteCacheKey runs last.
 */
package com.renlatro.trainreporter.htmlparsers;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.webrequesthandler.HTMLResponse;
import com.renlatro.common.webrequesthandler.IHTMLParser;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.responses.PnrStatusUrlResponse;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PnrStatusUrlParser extends BaseParser implements IHTMLParser {
    @Override
    public BaseObject parseHTML(HTMLResponse baseObject) {
        PnrStatusUrlResponse response = new PnrStatusUrlResponse();
        try {
            Document doc = Jsoup.parse(baseObject.getResponse());
            // Logs the whole raw page body at debug level.
            Helpers.logDebug(baseObject.getResponse());
            Elements forms = doc.select("form");
            for (int i = 0; i < forms.size(); i++) {
                // Each iteration overwrites Data, so only the last form's action remains.
                response.IsSuccess = true;
                response.Data = forms.get(i).attr("action");
            }
        } catch (Exception e) {
            Helpers.logDebug(e);
            response.IsSuccess = false;
            response.ErrorMessage = getString(R.string.ga_message_error_generic_error, "ga_message_error_generic_error");
            response.ErrorType = 2;
            logException(e);
        }
        deleteCacheKey(response, baseObject.getCacheKey());
        return response;
    }
}
