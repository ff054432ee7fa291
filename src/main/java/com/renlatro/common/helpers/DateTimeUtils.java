/*
 * Converts between Joda DateTime values and fixed day-month-year text through three shared
 * formatters. DATE prints dates, DATE_TIME parses and prints with minutes, and DATE_OPTIONAL_TIME
 * parses either form for getDate. Parsing and the current date use the default time zone.
 */
package com.renlatro.common.helpers;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

import java.util.Locale;

/**
 * Dates as "dd-MM-yyyy" and date-times as "dd-MM-yyyy HH:mm" text (English digits). getDate also
 * reads a date-time text, keeping its time.
 */
public class DateTimeUtils {
    private static final String DATE_PATTERN = "dd-MM-yyyy";
    private static final String TIME_PATTERN = " HH:mm";
    private static final DateTimeFormatter DATE = DateTimeFormat.forPattern(DATE_PATTERN).withLocale(Locale.ENGLISH);
    private static final DateTimeFormatter DATE_TIME = DateTimeFormat.forPattern(DATE_PATTERN + TIME_PATTERN).withLocale(Locale.ENGLISH);
    /**
     * The time part is optional when parsing: text without it reads as midnight of that day, and
     * text with it keeps its hours and minutes.
     */
    private static final DateTimeFormatter DATE_OPTIONAL_TIME = new DateTimeFormatterBuilder().append(DATE)
            .appendOptional(DateTimeFormat.forPattern(TIME_PATTERN).getParser()).toFormatter().withLocale(Locale.ENGLISH);

    public static String getCurrentDateAsString() {
        return getDate(new DateTime());
    }

    public static DateTime getDate(String date) {
        // trim drops surrounding spaces before the strict parse. Text that does not match throws
        // IllegalArgumentException.
        return DATE_OPTIONAL_TIME.parseDateTime(date.trim());
    }

    public static String getDate(DateTime date) {
        return DATE.print(date);
    }

    public static DateTime getDateTime(String dateTime) {
        return DATE_TIME.parseDateTime(dateTime.trim());
    }

    public static String getDateTime(DateTime dateTime) {
        return DATE_TIME.print(dateTime);
    }

    public static String getDateTime(long millis) {
        return getDateTime(new DateTime(millis));
    }

    public static long getDateTimeInLong(String dateTime) {
        // Milliseconds since the epoch for that local time; the seconds part is always zero.
        return getDateTime(dateTime).getMillis();
    }
}
