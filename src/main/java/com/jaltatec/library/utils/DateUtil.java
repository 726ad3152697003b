package com.jaltatec.library.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. "Compat" strings have no separators: dates are yyyyMMdd and date-times
 * yyyyMMddHHmmss. Seconds over Y2K count local wall-clock time from 2000-01-01 00:00, which is
 * what the device clock keeps; seconds over Y1970, the device's record stamps, count the same
 * local wall-clock time from 1970-01-01 00:00.
 */
public class DateUtil {

    private static final String COMPAT_DATE = "yyyyMMdd";
    private static final String COMPAT_DATE_TIME = "yyyyMMddHHmmss";
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Unix seconds of 2000-01-01 00:00 UTC.
     */
    private static final long Y2K_OVER_Y1970 = 946684800L;

    public static long getCurrentSecondOverY2k() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / 1000 - Y2K_OVER_Y1970;
    }

    /**
     * The calendar is lenient, so the seconds roll over into minutes, days and years of local time.
     */
    public static Date getDateFromSecondOverY2k(int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000, Calendar.JANUARY, 1, 0, 0, second);
        return calendar.getTime();
    }

    public static String getCompatDateTimeStringFromSecondOverY2k(int second) {
        return formatCompatDateTimeString(getDateFromSecondOverY2k(second));
    }

    public static Date getDateFromSecondOverY1970(int second) {
        return getDateFromSecondOverY2k(second - (int) Y2K_OVER_Y1970);
    }

    public static String getDateTimeStringFromSecondOverY1970(int second) {
        return formatDateTimeString(getDateFromSecondOverY1970(second));
    }

    public static String getCompatDateStringFromSecondOverY1970(int second) {
        return formatCompatDateString(getDateFromSecondOverY1970(second));
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static String getCurrentCompatDateTimeString() {
        return formatCompatDateTimeString(getCurrentDate());
    }

    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Number of days in the month; month runs from 1 to 12.
     */
    public static int getDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static boolean isToday(Date date) {
        return formatCompatDateString(date).equals(formatCompatDateString(getCurrentDate()));
    }

    /**
     * Full years from a yyyyMMdd birthday to today; a birthday later this year does not count
     * yet. A birthday that does not parse gives 0.
     */
    public static int getAge(String birthday) {
        Date date = parse(birthday, COMPAT_DATE);
        if (date == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH), birthMonth = birth.get(Calendar.MONTH);
        if (nowMonth < birthMonth || nowMonth == birthMonth
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    /**
     * Returns null when the text is null or does not parse.
     */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static Date parseCompatDateTimeString(String text) {
        return parse(text, COMPAT_DATE_TIME);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String formatCompatDateString(Date date) {
        return format(date, COMPAT_DATE);
    }

    public static String formatCompatDateTimeString(Date date) {
        return format(date, COMPAT_DATE_TIME);
    }

    public static String formatDateString(Date date) {
        return format(date, DATE);
    }

    public static String formatDateTimeString(Date date) {
        return format(date, DATE_TIME);
    }

    /**
     * yyyyMMdd to yyyy-MM-dd, e.g. "19700101" gives "1970-01-01".
     */
    public static String toDateString(String compatDate) {
        return formatDateString(parse(compatDate, COMPAT_DATE));
    }

    /**
     * yyyyMMddHHmmss to yyyy-MM-dd HH:mm:ss.
     */
    public static String toDateTimeString(String compatDateTime) {
        return formatDateTimeString(parseCompatDateTimeString(compatDateTime));
    }

    /**
     * HH:mm:ss; hours are not wrapped at 24, e.g. 90061 gives "25:01:01".
     */
    public static String formatTimeFromSecond(int second) {
        return String.format(Locale.US, "%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
    }

    public static String formatHHmmFromSecond(int second) {
        return String.format(Locale.US, "%02d:%02d", second / 3600, second % 3600 / 60);
    }

    /**
     * mm:ss; minutes are not wrapped at 60.
     */
    public static String formatMMssFromSecond(int second) {
        return String.format(Locale.US, "%02d:%02d", second / 60, second % 60);
    }
}
