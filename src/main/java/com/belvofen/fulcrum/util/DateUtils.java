/*
 * Formats and parses the app's date strings and turns dates into relative text. The shared public
 * formats are strict and synchronized, so any thread may use them. The parsers build a new strict
 * format per call, and bad input gives null rather than an exception. Relative text compares local
 * calendar days through startOfDay and getDayDifference, then delegates wording to Android's
 * DateUtils.
 */
package com.belvofen.fulcrum.util;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date formats and parsing. A date value is "yyyy-MM-dd" in local time; server timestamps are ISO
 * 8601; repeatable item timestamps are epoch seconds with a fraction, such as "1389890237.123".
 */
public class DateUtils {

    private static final String VALUE_PATTERN = "yyyy-MM-dd";

    /**
     * The stored form of a date value. Strict, so "2014-02-30" does not parse.
     */
    public static final DateFormat VALUE_FORMAT = shared(VALUE_PATTERN, Locale.US);

    /**
     * The device's medium date format, such as "Feb 3, 2025".
     */
    public static final DateFormat DISPLAY_FORMAT = shared(
            ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM)).toPattern(),
            Locale.getDefault(Locale.Category.FORMAT));

    /**
     * A date value with a time and zone appended, such as "2014-01-16 00:00:00+0000".
     */
    public static final DateFormat COLUMN_VALUE_DATE_FORMAT = shared(VALUE_PATTERN + " HH:mm:ssZ", Locale.US);

    /**
     * The one shape that parseTimestampString rewrites every accepted timestamp into before
     * parsing; Z here reads zones written as +hhmm.
     */
    private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Group 1 is the date and group 2 the time; T or a space may separate them. Group 3 holds the
     * optional fraction digits and group 4 the optional zone: Z, +hh, +hhmm or +hh:mm, which may
     * follow whitespace.
     */
    private static final Pattern TIMESTAMP = Pattern.compile(
            "(\\d{4}-\\d\\d-\\d\\d)[T ](\\d\\d:\\d\\d:\\d\\d)(?:\\.(\\d+))?\\s*(Z|z|[+-]\\d\\d(?::?\\d\\d)?)?");

    /**
     * Parses an ISO 8601 timestamp such as "2014-01-16T17:37:17Z", "2014-01-16T17:37:17.123456Z"
     * or "2014-01-16T19:37:17+02:00"; one without a zone is taken as UTC. Null or other text gives
     * null.
     */
    public static Date parseTimestampString(String timestamp) {
        Matcher matcher = timestamp != null ? TIMESTAMP.matcher(timestamp.trim()) : null;
        if (matcher == null || !matcher.matches()) {
            return null;
        }
        // Bring the text to one pattern: three fraction digits and a +hhmm zone.
        String fraction = matcher.group(3) != null ? (matcher.group(3) + "00").substring(0, 3) : "000";
        String zone = matcher.group(4);
        if (zone == null || zone.equalsIgnoreCase("Z")) {
            zone = "+0000";
        } else {
            // Example: "+02:00" becomes "+0200", and "+02" is padded to "+0200".
            zone = (zone.replace(":", "") + "00").substring(0, 5);
        }
        String text = matcher.group(1) + "T" + matcher.group(2) + "." + fraction + zone;
        try {
            // A new format per call shares no state between threads. Strict parsing rejects values
            // the regex lets through, such as month 13 or hour 25.
            return strict(new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US)).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Epoch seconds, with or without a fraction, to a date; other text gives null.
     */
    public static Date parseEpochTimestamp(String timestamp) {
        try {
            // movePointRight(3) turns seconds into milliseconds and longValue drops the rest, so
            // "1389890237.1239" gives 1389890237123. A null input fails at trim and is caught.
            return new Date(new BigDecimal(timestamp.trim()).movePointRight(3).longValue());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Epoch seconds with three fraction digits, such as "1389890237.123".
     */
    public static String formatEpochTimestamp(Date date) {
        // Scale 3 puts the point three digits from the right, so 1389890237123 ms becomes
        // "1389890237.123".
        return BigDecimal.valueOf(date.getTime(), 3).toPlainString();
    }

    /**
     * A date value such as "2014-01-16", or null for other text.
     */
    public static Date getDate(String value) {
        if (value == null) {
            return null;
        }
        try {
            // DateFormat.parse(String) stops after a full date and ignores any text after it, so
            // "2014-01-16T10:00" also gives that day.
            return strict(new SimpleDateFormat(VALUE_PATTERN, Locale.US)).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Calendar days from today to the date: 0 today, 1 tomorrow, -1 yesterday; null for null.
     */
    public static Long getDayDifference(Date date) {
        if (date == null) {
            return null;
        }
        // Both dates are cut to local midnight in the default time zone, so only calendar days
        // count.
        long today = startOfDay(new Date());
        long day = startOfDay(date);
        // Rounding absorbs the hour that a daylight saving change adds or removes.
        return Math.round((day - today) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * The local date of epoch milliseconds as a date value, such as "2014-01-16".
     */
    public static String getCreatedIssueDateString(long timestamp) {
        return new SimpleDateFormat(VALUE_PATTERN, Locale.US).format(new Date(timestamp));
    }

    /**
     * A date value shown as "Today", "Yesterday" or "Tomorrow" when it is that close, else in the
     * given pattern. Text that is not a date value is returned as it is.
     */
    public static String getRelativeTimeTaskString(String value, String pattern) {
        Date date = getDate(value);
        if (date == null) {
            return value;
        }
        // getDayDifference is never null here because date is not null, so the unboxing cannot
        // fail.
        if (Math.abs(getDayDifference(date)) <= 1) {
            return relativeDays(date.getTime());
        }
        // The caller's pattern is applied in the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Epoch milliseconds as "Today", "Yesterday", "3 days ago" within a week, else as a date.
     */
    public static String getRelativeTimeIssuesString(Context context, long timestamp) {
        Long days = getDayDifference(new Date(timestamp));
        // Example: three days ago gives "3 days ago", while ten days ago gives a date with an
        // abbreviated month and the year.
        if (Math.abs(days) < 7) {
            return relativeDays(timestamp);
        }
        return android.text.format.DateUtils.formatDateTime(context, timestamp,
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR
                        | android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Epoch milliseconds as a relative time with the time of day, such as "5 minutes ago, 10:20"
     * within a week and a date and time after that. A negative time (none known) gives "".
     */
    public static String getRelativeTimeSpanString(Context context, long timestamp) {
        if (timestamp < 0) {
            return "";
        }
        // Minute resolution; WEEK_IN_MILLIS is where relative text gives way to a date and time,
        // and flags 0 adds no other options.
        return android.text.format.DateUtils.getRelativeDateTimeString(context, timestamp,
                android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.WEEK_IN_MILLIS, 0).toString();
    }

    public static String getRelativeTimeSpanString(Context context, Date date) {
        // A null date is shown as now.
        return date != null ? getRelativeTimeSpanString(context, date.getTime()) : getRelativeTimeSpanString(context);
    }

    /**
     * The relative time of now, for something that has just changed.
     */
    public static String getRelativeTimeSpanString(Context context) {
        return getRelativeTimeSpanString(context, System.currentTimeMillis());
    }

    /**
     * A date value in the display format; other text is returned as it is.
     */
    public static String formatLocalizedStringFromMachineString(String value) {
        Date date = getDate(value);
        // A fresh medium instance in the default locale is used here, not DISPLAY_FORMAT.
        return date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) : value;
    }

    private static String relativeDays(long timestamp) {
        // Day resolution, so any time on the same day reads as today.
        return android.text.format.DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(),
                android.text.format.DateUtils.DAY_IN_MILLIS).toString();
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A strict format that threads may share: the loaders parse values off the main thread.
     */
    private static DateFormat shared(String pattern, Locale locale) {
        // SimpleDateFormat keeps a Calendar per instance, so concurrent calls without a lock would
        // mix up results. format(Date) and parse(String) both go through the two overloads made
        // synchronized here.
        return strict(new SimpleDateFormat(pattern, locale) {
            @Override
            public synchronized StringBuffer format(Date date, StringBuffer to, FieldPosition position) {
                return super.format(date, to, position);
            }

            @Override
            public synchronized Date parse(String text, ParsePosition position) {
                return super.parse(text, position);
            }
        });
    }

    private static DateFormat strict(DateFormat format) {
        // Non-lenient, so out-of-range fields such as "2014-02-30" fail instead of rolling over
        // into the next month.
        format.setLenient(false);
        return format;
    }
}
