/*
 * Runs blocking HTTP GETs against URLs from the application's server URL set and wraps each
 * outcome in an event that carries an error flag, ErrorData and the converted response. Each
 * public fetch builds its URL, then loops over get. get sends the cookie map and writes the
 * reply's cookies back into it. The JSON is deserialized into an API response type, and convert
 * turns that into the app's response. An exception thrown while fetching, reading or parsing ends
 * the loop and yields a generic error event with a null response.
 */
package com.renlatro.trainreporter.Utils;

import com.renlatro.common.entities.ErrorData;
import com.renlatro.common.entities.ErrorType;
import com.renlatro.common.helpers.Json;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.entities.ir.api.PnrStatusApiResponse;
import com.renlatro.trainreporter.entities.ir.api.TrainFareApiResponse;
import com.renlatro.trainreporter.entities.ir.api.TrainSeatApiResponse;
import com.renlatro.trainreporter.events.PnrStatusEvent;
import com.renlatro.trainreporter.events.TrainFareEvent;
import com.renlatro.trainreporter.events.TrainSeatEvent;
import com.renlatro.trainreporter.payloads.TrainSeatAvailabilityData;
import com.renlatro.trainreporter.responses.PNRStatusResponse;
import com.renlatro.trainreporter.responses.TrainFareResponse;
import com.renlatro.trainreporter.responses.TrainSeatResponse;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocking fetches of PNR status, fare and seat availability from the enquiry site's JSON API
 * (call off the UI thread). The site's cookies are kept between the attempts of one fetch; a
 * reply that asks for a retry is fetched again, at most three times.
 */
public class StatusHelper {

    /**
     * Upper bound on GETs per fetch; each loop stops earlier as soon as a reply's isRetry is
     * false.
     */
    private static final int ATTEMPTS = 3;

    /**
     * When the caller passes a cookie map, get writes into that same map, so cookies the site sets
     * during this fetch are still in it after the call returns.
     */
    public static PnrStatusEvent fetchPnrStatus(String pnrNumber, Map<String, String> cookies) {
        String url = BaseApplication.getInstance().getTrainReporterServerUrls().getPnrStatusApiUrl().replace("{pnr}", pnrNumber);
        Map<String, String> siteCookies = cookies != null ? cookies : new HashMap<String, String>();
        try {
            PNRStatusResponse response = null;
            // The first pass always runs because response starts null. Replies of retry, retry,
            // final make three GETs, while a first reply that is not a retry makes one.
            for (int i = 0; i < ATTEMPTS && (response == null || response.isRetry); i++) {
                response = Json.deSerialize(get(url, siteCookies), PnrStatusApiResponse.class).convert();
            }
            // A reply the site marks as failed becomes a Specific error whose message is derived
            // from that response, and the response still travels with the event.
            if (!response.IsSuccess) {
                return new PnrStatusEvent(true, getErrorData(ErrorType.Specific, Helpers.getGenericErrorMessage(response)), response);
            }
            // The requested number is written into the result's data so the event carries it.
            response.Data.PNRNumber = pnrNumber;
            return new PnrStatusEvent(false, null, response);
        } catch (Exception ex) {
            Helpers.logDebug(ex);
            return new PnrStatusEvent(true, getErrorData(ErrorType.Generic, Helpers.getGenericErrorMessage("")), null);
        }
    }

    public static TrainFareEvent fetchFareStatus(TrainSeatAvailabilityData data) {
        String url = getUrl(BaseApplication.getInstance().getTrainReporterServerUrls().getTrainFareApiUrl(), data);
        // A fresh cookie map for each call, so a fare fetch shares cookies only between its own
        // attempts.
        Map<String, String> cookies = new HashMap<>();
        try {
            TrainFareResponse response = null;
            for (int i = 0; i < ATTEMPTS && (response == null || response.isRetry); i++) {
                response = Json.deSerialize(get(url, cookies), TrainFareApiResponse.class).convert();
            }
            return new TrainFareEvent(false, null, response);
        } catch (Exception ex) {
            Helpers.logDebug(ex);
            return new TrainFareEvent(true, getErrorData(ErrorType.Generic, Helpers.getGenericErrorMessage("")), null);
        }
    }

    public static TrainSeatEvent fetchSeatStatus(TrainSeatAvailabilityData data) {
        String url = getUrl(BaseApplication.getInstance().getTrainReporterServerUrls().getTrainSeatApiUrl(), data);
        Map<String, String> cookies = new HashMap<>();
        try {
            TrainSeatResponse response = null;
            for (int i = 0; i < ATTEMPTS && (response == null || response.isRetry); i++) {
                response = Json.deSerialize(get(url, cookies), TrainSeatApiResponse.class).convert();
            }
            return new TrainSeatEvent(false, null, response);
        } catch (Exception ex) {
            Helpers.logDebug(ex);
            return new TrainSeatEvent(true, getErrorData(ErrorType.Generic, Helpers.getGenericErrorMessage("")), null);
        }
    }

    /**
     * Every error built here has the web-browser option turned off.
     */
    private static ErrorData getErrorData(ErrorType type, String message) {
        ErrorData errorData = new ErrorData();
        errorData.setErrorType(type);
        errorData.setMessage(message);
        errorData.setShowWebBrowser(false);
        return errorData;
    }

    /**
     * The payload's fields as the query, named like the enquiry forms (see Helpers.addRequestParams).
     */
    private static String getUrl(String url, TrainSeatAvailabilityData data) {
        StringBuilder builder = new StringBuilder(url);
        // Continues an existing query with "&", else starts one with "?". A template ending in
        // "fare?x=1" gets "&key=value" pairs, and one ending in "fare" gets "?key=value&...".
        String separator = url.contains("?") ? "&" : "?";
        try {
            for (Map.Entry<String, String> param : Helpers.getRequestParams(data).entrySet()) {
                builder.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = "&";
            }
        } catch (Exception ex) {
            Helpers.logDebug(ex);
        }
        return builder.toString();
    }

    /**
     * Returns the body of an HTTP 200 reply as a string; any other status throws, and the fetch
     * methods turn that into a generic error.
     */
    private static String get(String url, Map<String, String> cookies) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The Volley retry policy's current timeout, in milliseconds, bounds both connecting and
        // each read.
        int timeout = BaseApplication.getInstance().getDefaultRetryPolicy().getCurrentTimeout();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestProperty("Accept", "application/json");
        // Cookies are joined as "name=value" pairs separated by "; ", so {a=1, b=2} gives "a=1;
        // b=2"; no header is sent when the map is empty.
        StringBuilder cookieHeader = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            cookieHeader.append(cookieHeader.length() > 0 ? "; " : "").append(cookie.getKey()).append("=").append(cookie.getValue());
        }
        if (cookieHeader.length() > 0) {
            connection.setRequestProperty("Cookie", cookieHeader.toString());
        }
        try {
            // getResponseCode performs the request, so every request property, the Cookie header
            // included, has to be set before this line.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " from " + url);
            }
            List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
            if (setCookies != null) {
                for (String setCookie : setCookies) {
                    // Only the part before the first ";" is kept, split at the first "=", so
                    // "sid=x=y; Path=/" stores sid as "x=y". An entry without "=" is skipped, and
                    // a repeated name overwrites the earlier value.
                    String[] pair = setCookie.split(";")[0].split("=", 2);
                    if (pair.length == 2) {
                        cookies.put(pair[0].trim(), pair[1].trim());
                    }
                }
            }
            // The stream is read fully before the finally block disconnects, because the return
            // value is evaluated first.
            return Helpers.readStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
