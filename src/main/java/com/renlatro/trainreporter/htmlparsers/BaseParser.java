/*
 * Shared helpers for the jsoup-based page parsers: they read error text from a parsed page into a
 * Response, localise messages, and decide whether a failed result should be dropped from the
 * request cache. Each parser parses the page, uses these helpers to set IsSuccess, ErrorMessage
 * and ErrorType, and calls deleteCacheKey last, so that it sees the final state. ErrorType 1 marks
 * failures whose cached page is kept. Failures of any other type have their cache entry removed.
 */
package com.renlatro.trainreporter.htmlparsers;

import android.text.TextUtils;

import com.renlatro.common.helpers.Common;
import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.Helpers;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.renlatro.trainreporter.responses.Response;

import java.util.Iterator;

import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BaseParser {
    /**
     * Does nothing unless IsSuccess is already false, so a parser that has marked success while
     * reading rows skips it. Otherwise the text of the first td matching id divMessageText becomes
     * the message, with ErrorType 1.
     */
    public void getErrorFromEnquiry(Document doc, Response response) {
        if (!response.IsSuccess) {
            response.IsSuccess = false;
            Elements data = doc.select("td");
            if (data != null) {
                if (data.size() > 0) {
                    // The id selector runs against the matched td elements and their descendants.
                    Elements td = data.select("#divMessageText");
                    if (td.size() > 0) {
                        response.ErrorMessage = trimmedInnerText(td.get(0));
                        response.ErrorType = 1;
                    }
                }
            }
        }
    }

    public void logException(Exception ex) {
        BaseApplication.getInstance().getLogger().log(Common.getRenlaTroException(null, ex));
    }

    /**
     * Only the first h1 with align="center" is used. It always marks failure. Text containing
     * "Network" or "unavailable" is replaced by the localised facility message with ErrorType 2;
     * any other text is kept raw with ErrorType 1.
     */
    public void getErrorMessage(Document doc, Response response) {
        Elements data = doc.select("h1");
        if (data != null) {
            if (data.size() > 0) {
                for (Element element : data) {
                    if (element.attr("align").equalsIgnoreCase("center")) {
                        response.IsSuccess = false;
                        response.ErrorMessage = Helpers.trimmedInnerText(element);
                        if (response.ErrorMessage.contains("Network") || response.ErrorMessage.contains("unavailable")) {
                            response.ErrorMessage = getString(R.string.ga_message_error_facility_not_available, "ga_message_error_facility_not_available");
                            response.ErrorType = 2;
                        } else {
                            response.ErrorType = 1;
                        }
                        break;
                    }
                }
            }
        }
        // Checked after the heading scan, so "Please try" anywhere in the page text overrides
        // whatever the heading set.
        if (doc.text().contains("Please try")) {
            response.IsSuccess = false;
            response.ErrorMessage = getString(R.string.ga_message_error_facility_not_available, "ga_message_error_facility_not_available");
            response.ErrorType = 2;
        }
    }

    /**
     * The resource id is resolved through FontUtils.getLocaleString, with the key name passed as
     * the fallback.
     */
    public String getString(int id, String fallback) {
        return FontUtils.getLocaleString(id, fallback);
    }

    /**
     * Returns "" when the element has no text; otherwise the text is trimmed and then passed
     * through Helpers.removeEscapes.
     */
    public String trimmedInnerText(Element element) {
        return TextUtils.isEmpty(element.text()) ? "" : Helpers.removeEscapes(element.text().trim());
    }

    /**
     * A null response or a blank key leaves the cache untouched.
     */
    public void deleteCacheKey(Response response, String cacheKey) {
        if (response != null) {
            if (StringUtil.isBlank(cacheKey)) {
                return;
            }
            try {
                // Successes and ErrorType 1 failures stay cached; every other failure is removed
                // so the next request refetches. Errors from the cache are logged rather than
                // thrown, so parsing still returns its response.
                if (!response.IsSuccess && response.ErrorType != 1) {
                    BaseApplication.getInstance().getRequestQueue().getCache().remove(cacheKey);
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }
}
