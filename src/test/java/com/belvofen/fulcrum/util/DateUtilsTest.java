package com.belvofen.fulcrum.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

    @Test
    public void serverTimestampsParseInAnyZoneAndPrecision() {
        assertEquals(1389893837000L, DateUtils.parseTimestampString("2014-01-16T17:37:17Z").getTime());
        assertEquals(1389893837123L, DateUtils.parseTimestampString("2014-01-16T17:37:17.123456Z").getTime());
        assertEquals(1389893837000L, DateUtils.parseTimestampString("2014-01-16T19:37:17+02:00").getTime());
        assertNull(DateUtils.parseTimestampString("16/01/2014"));
    }

    @Test
    public void epochTimestampsRoundTripInSeconds() {
        String text = DateUtils.formatEpochTimestamp(new Date(1389890237123L));

        assertEquals("1389890237.123", text);
        assertEquals(1389890237123L, DateUtils.parseEpochTimestamp(text).getTime());
        assertNull(DateUtils.parseEpochTimestamp("soon"));
    }

    @Test
    public void dateValuesAreStrictAndColumnValuesAreUTC() throws ParseException {
        assertNull(DateUtils.getDate("2014-02-30"));
        assertEquals(86400000L, DateUtils.COLUMN_VALUE_DATE_FORMAT.parse("1970-01-02 00:00:00+0000").getTime());
    }

    @Test
    public void taskDatesAreRelativeOnlyNearToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = DateUtils.getCreatedIssueDateString(calendar.getTimeInMillis());

        assertEquals(Long.valueOf(1), DateUtils.getDayDifference(DateUtils.getDate(tomorrow)));
        assertEquals("Tomorrow", DateUtils.getRelativeTimeTaskString(tomorrow, "MMM dd, yyyy"));
        assertEquals("Jan 16, 2014", DateUtils.getRelativeTimeTaskString("2014-01-16", "MMM dd, yyyy"));
    }
}
