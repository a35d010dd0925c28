package com.zenriro.sfcti.android;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Display formatting for dates and times. Every method returns the fallback text when there is
 * no value.
 */
public final class DateTimes {

    private static final DateTimeFormatter DAY = DateTimeFormat.forPattern("EEE, MMM d");
    private static final DateTimeFormatter DAY_WITH_YEAR = DateTimeFormat.forPattern("EEE, MMM d, yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormat.shortTime();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormat.mediumDateTime();

    private DateTimes() {
    }

    /**
     * Date-only columns (activity_date) hold the day's UTC midnight, and 0 where the column is
     * NULL. Returns that day as a UTC DateTime at midnight, or null for 0.
     */
    public static DateTime toStartOfDay(long millis) {
        return millis == 0 ? null : new DateTime(millis, DateTimeZone.UTC).withTimeAtStartOfDay();
    }

    /** For example "Jan 5, 2015 3:04:05 PM" in the device's locale. */
    public static String formatDateTime(DateTime dateTime, String fallback) {
        return dateTime == null ? fallback : DATE_TIME.print(dateTime);
    }

    /**
     * Formats a stored date-only column value like {@link #formatRelativeDayWithYear}; 0 (NULL)
     * gives the fallback.
     */
    public static String formatTimestamp(long millis, String fallback) {
        return formatRelativeDayWithYear(toStartOfDay(millis), fallback);
    }

    /** "Today", "Tomorrow", "Yesterday" or for example "Mon, Jan 5". */
    public static String formatRelativeDay(DateTime dateTime, String fallback) {
        return formatDay(dateTime, fallback, DAY);
    }

    /** "Today", "Tomorrow", "Yesterday" or for example "Mon, Jan 5, 2015". */
    public static String formatRelativeDayWithYear(DateTime dateTime, String fallback) {
        return formatDay(dateTime, fallback, DAY_WITH_YEAR);
    }

    /** The relative day followed by the time, for example "Tomorrow, 3:30 PM". */
    public static String formatRelativeDateTime(DateTime dateTime, String fallback) {
        return dateTime == null ? fallback : formatRelativeDay(dateTime, fallback) + ", " + TIME.print(dateTime);
    }

    /**
     * The day is the date in the value's own zone, so UTC midnight dates keep their calendar day;
     * it is compared with today in the device's zone.
     */
    private static String formatDay(DateTime dateTime, String fallback, DateTimeFormatter formatter) {
        if (dateTime == null) {
            return fallback;
        }
        LocalDate day = dateTime.toLocalDate();
        LocalDate today = LocalDate.now();
        if (day.equals(today)) {
            return "Today";
        } else if (day.equals(today.plusDays(1))) {
            return "Tomorrow";
        } else if (day.equals(today.minusDays(1))) {
            return "Yesterday";
        }
        return formatter.print(dateTime);
    }
}
