/*
 * Pins down the date conventions of DateUtils. Server timestamps use ISO form with a Z or an
 * offset zone and any fraction. Epoch timestamps are seconds with a millisecond fraction. Plain
 * dates are strict yyyy-MM-dd, column values are UTC, and task labels turn relative only close to
 * today. A shared display format must stay right when several threads use it at once.
 */
package com.belvofen.fulcrum.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

    @Test
    public void serverTimestampsParseInAnyZoneAndPrecision() {
        // 2014-01-16T17:37:17Z is 1389893837 seconds after the epoch.
        assertEquals(1389893837000L, DateUtils.parseTimestampString("2014-01-16T17:37:17Z").getTime());
        // The six-digit fraction .123456 lands on 123 ms.
        assertEquals(1389893837123L, DateUtils.parseTimestampString("2014-01-16T17:37:17.123456Z").getTime());
        // 19:37 at +02:00 is 17:37 UTC, the same instant as the first case.
        assertEquals(1389893837000L, DateUtils.parseTimestampString("2014-01-16T19:37:17+02:00").getTime());
        // A day-first date with no time gives null, not an exception.
        assertNull(DateUtils.parseTimestampString("16/01/2014"));
    }

    @Test
    public void epochTimestampsRoundTripInSeconds() {
        // The instant 1389890237123 ms is written as seconds with three decimals.
        String text = DateUtils.formatEpochTimestamp(new Date(1389890237123L));

        assertEquals("1389890237.123", text);
        assertEquals(1389890237123L, DateUtils.parseEpochTimestamp(text).getTime());
        // Text that is not a number gives null.
        assertNull(DateUtils.parseEpochTimestamp("soon"));
    }

    @Test
    public void dateValuesAreStrictAndColumnValuesAreUTC() throws ParseException {
        // February 30 gives null, so getDate does not roll it over into March.
        assertNull(DateUtils.getDate("2014-02-30"));
        // One day after the epoch in UTC is 24 × 3600 × 1000 = 86400000 ms, so the +0000 offset is
        // read and not replaced by the local zone.
        assertEquals(86400000L, DateUtils.COLUMN_VALUE_DATE_FORMAT.parse("1970-01-02 00:00:00+0000").getTime());
    }

    @Test
    public void taskDatesAreRelativeOnlyNearToday() {
        // Counts from the current date, so tomorrow is one day ahead whenever the test runs.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = DateUtils.getCreatedIssueDateString(calendar.getTimeInMillis());

        // getCreatedIssueDateString writes text that getDate reads back, and the difference from
        // today comes out as whole days.
        assertEquals(Long.valueOf(1), DateUtils.getDayDifference(DateUtils.getDate(tomorrow)));
        assertEquals("Tomorrow", DateUtils.getRelativeTimeTaskString(tomorrow, "MMM dd, yyyy"));
        // A date far from today keeps the given pattern rather than a relative word.
        assertEquals("Jan 16, 2014", DateUtils.getRelativeTimeTaskString("2014-01-16", "MMM dd, yyyy"));
    }

    /** The task list formats due dates on several threads while its sort parses them. */
    @Test
    public void displayDatesFormatAndParseOnSeveralThreadsAtOnce() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            Future<?>[] runs = new Future<?>[4];
            for (int t = 0; t < runs.length; t++) {
                // t from 0 to 3 builds four different dates: 2020-01-10, 2021-02-11, 2022-03-12
                // and 2023-04-13.
                Date date = DateUtils.getDate("202" + t + "-0" + (t + 1) + "-1" + t);
                // The expected text comes from a separate formatter with a fixed US locale, so it
                // does not depend on DISPLAY_FORMAT itself.
                String text = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date);
                runs[t] = threads.submit(() -> {
                    for (int i = 0; i < 2000; i++) {
                        assertEquals(text, DateUtils.DISPLAY_FORMAT.format(date));
                        // This parse overload returns null instead of throwing, so a failed parse
                        // shows up as a mismatch.
                        assertEquals(date, DateUtils.DISPLAY_FORMAT.parse(text, new ParsePosition(0)));
                    }
                    return null;
                });
            }
            for (Future<?> run : runs) {
                // get rethrows an assertion error from a worker, wrapped in ExecutionException, so
                // failures inside the pool fail the test.
                run.get();
            }
        } finally {
            // Shutdown sits in finally so that the pool's threads stop even when a run fails.
            threads.shutdown();
        }
    }
}
