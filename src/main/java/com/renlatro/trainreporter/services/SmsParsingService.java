/*
 * Works in one pass. readInbox loads inbox messages newest first, parse turns each body into a
 * PNRStatusData with four regular expressions, and onHandleIntent keeps the first result per PNR
 * number. It then inserts those the database does not hold yet. Nothing is shared between intents;
 * all state lives in locals.
 */
package com.renlatro.trainreporter.services;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.database.DataBaseHelper;
import com.renlatro.trainreporter.entities.PNRStatusData;
import com.renlatro.trainreporter.entities.Passenger;
import com.renlatro.trainreporter.entities.TRSmsMessage;
import com.renlatro.trainreporter.events.SmsReadCompleteEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the SMS inbox for booking messages, stores each PNR not stored yet as an SMS-synced entry
 * (e.g. "PNR:2145678901,TRN:12951,DOJ:19-12-2026,3A,MMCT-NDLS") and posts SmsReadCompleteEvent with
 * the number of PNRs found.
 */
public class SmsParsingService extends BaseService {
    /**
     * Matches PNR, then up to three non-word characters, then ten digits, ignoring case: "PNR:
     * 2145678901" or "pnr-2145678901". A longer run of digits yields its first ten.
     */
    private static final Pattern PNR = Pattern.compile("PNR\\W{0,3}(\\d{10})", Pattern.CASE_INSENSITIVE);
    /**
     * Matches TRN, up to two colons or spaces, then five digits with an optional leading # that
     * stays in the group: "TRN:#12951" gives "#12951".
     */
    private static final Pattern TRAIN = Pattern.compile("TRN[:\\s]{0,2}(#?\\d{5})", Pattern.CASE_INSENSITIVE);
    /**
     * Matches DOJ, up to three non-word characters, then a day-month-year date with 1-2 digit day
     * and month and a 2-4 digit year, kept as text: "19-12-2026".
     */
    private static final Pattern DATE = Pattern.compile("DOJ\\W{0,3}(\\d{1,2}-\\d{1,2}-\\d{2,4})", Pattern.CASE_INSENSITIVE);
    /**
     * Case-sensitive: two codes of 2-5 uppercase letters joined by a hyphen, and the first pair in
     * the body wins, so "...,3A,MMCT-NDLS" gives From MMCT and To NDLS.
     */
    private static final Pattern STATIONS = Pattern.compile("\\b([A-Z]{2,5})-([A-Z]{2,5})\\b");

    public SmsParsingService() {
        super("SmsParsingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Keyed by PNR in insertion order: since the inbox arrives newest first, the latest
        // message for a PNR wins and older duplicates are skipped.
        Map<String, PNRStatusData> found = new LinkedHashMap<>();
        try {
            for (TRSmsMessage message : readInbox()) {
                PNRStatusData data = parse(message.getMessageBody());
                if (data != null && !found.containsKey(data.PNRNumber)) {
                    found.put(data.PNRNumber, data);
                }
            }
            DataBaseHelper helper = BaseApplication.getInstance().getDataBaseHelper();
            for (PNRStatusData data : found.values()) {
                // A record is inserted only when getPNRDetail returns null, so a PNR that is
                // already stored is left unchanged.
                if (helper.getPNRDetail(data.PNRNumber) == null) {
                    helper.insertPNRDetail(data);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        // The event is posted outside the try, so listeners are told even after a failure. Its
        // count is the number of distinct PNRs parsed so far, including ones already stored, not
        // the number of new inserts.
        EventBus.getDefault().post(new SmsReadCompleteEvent(found.size()));
    }

    private List<TRSmsMessage> readInbox() {
        List<TRSmsMessage> messages = new ArrayList<>();
        // Queries the inbox with columns address, date and body, newest first; the indices 0-2
        // below follow this order. Without SMS read permission the query throws, and
        // onHandleIntent logs the error. A null cursor gives an empty list.
        Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"address", "date", "body"}, null, null, "date DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                messages.add(new TRSmsMessage(cursor.getString(0), cursor.getLong(1), cursor.getString(2)));
            }
            cursor.close();
        }
        return messages;
    }

    private PNRStatusData parse(String body) {
        // A null body is matched as empty text and returns null. The later matchers run only after
        // a PNR is found, so body is non-null at that point.
        Matcher pnr = PNR.matcher(body == null ? "" : body);
        if (!pnr.find()) {
            return null;
        }
        PNRStatusData data = new PNRStatusData();
        data.PNRNumber = pnr.group(1);
        // Every parsed entry is flagged as SMS-synced and starts with an empty passenger list.
        data.IsSmsSynced = true;
        data.Passengers = new ArrayList<Passenger>();
        Matcher train = TRAIN.matcher(body);
        // Missing fields get defaults: an empty train number, the ga_text_na string for the date,
        // and From and To left unset when no station pair appears.
        data.TrainNumber = train.find() ? train.group(1) : "";
        Matcher date = DATE.matcher(body);
        data.BoardingDate = date.find() ? date.group(1) : getString(R.string.ga_text_na);
        Matcher stations = STATIONS.matcher(body);
        if (stations.find()) {
            data.From = stations.group(1);
            data.To = stations.group(2);
        }
        return data;
    }
}
