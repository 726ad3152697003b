/*
 * Checks DateUtil's second counts, formatting, parsing and calendar helpers with the default time
 * zone fixed to Berlin, so the wall-clock results are the same on any machine.
 */
package com.jaltatec.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateUtilTest {
    private TimeZone saved;

    @Before
    public void setUp() {
        // The default zone is JVM-wide, so it is saved here and restored in tearDown to keep it
        // from leaking into other tests.
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void secondsOverY2kCountLocalWallClock() {
        assertEquals("20000101000000", DateUtil.getCompatDateTimeStringFromSecondOverY2k(0));
        // 182 days to 1 July, across the change to summer time, and 366 days in 2000
        assertEquals("20000701000000", DateUtil.getCompatDateTimeStringFromSecondOverY2k(182 * 86400));
        // 366 days reach 1 January 2001 at midnight, and the extra 3600 s make it 01:00:00.
        assertEquals("20010101010000", DateUtil.getCompatDateTimeStringFromSecondOverY2k(366 * 86400 + 3600));
        Date now = DateUtil.getCurrentDate();
        Date back = DateUtil.getDateFromSecondOverY2k((int) DateUtil.getCurrentSecondOverY2k());
        // The round trip drops milliseconds and the two calls run at different moments, so a
        // two-second margin is allowed.
        assertTrue(Math.abs(back.getTime() - now.getTime()) < 2000);
    }

    @Test
    public void conversions() {
        // a record stamp over 1970 is the watch's local wall-clock time, as over Y2K
        assertEquals("20000101000000", DateUtil.formatCompatDateTimeString(DateUtil.getDateFromSecondOverY1970(946684800)));
        assertEquals("1970-01-01", DateUtil.toDateString("19700101"));
        assertEquals("2024-02-29 13:05:09", DateUtil.toDateTimeString("20240229130509"));
        // 2024 is a leap year, so the day after 29 February is 1 March.
        assertEquals("20240301", DateUtil.formatCompatDateString(DateUtil.addDay(DateUtil.parse("20240229", "yyyyMMdd"), 1)));
        assertNull(DateUtil.parseCompatDateTimeString("not a date"));
        assertEquals(29, DateUtil.getDays(2024, 2));
        assertEquals(28, DateUtil.getDays(2023, 2));
        // 90061 s is 25 h plus 61 s, shown as 25:01:01, so hours do not wrap at 24. Likewise 3665
        // s is 61 min 5 s, shown as 61:05.
        assertEquals("25:01:01", DateUtil.formatTimeFromSecond(90061));
        assertEquals("61:05", DateUtil.formatMMssFromSecond(3665));
        assertTrue(DateUtil.isToday(DateUtil.getCurrentDate()));
    }
}
