package com.mh.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String TIME_PATTERN = "HH:mm:ss";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Today as yyyy-MM-dd. */
    public static String currentDate() {
        return toDateString(new Date());
    }

    /** The time of day now as HH:mm:ss. */
    public static String currentTime() {
        return toTimeString(new Date());
    }

    /** Now moved by the given number of days (negative for the past). */
    public static Date daysFromNow(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static String toDateString(Date date) {
        return format(date, DATE_PATTERN);
    }

    public static String toTimeString(Date date) {
        return format(date, TIME_PATTERN);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** yyyy-MM-dd HH:mm:ss of an epoch time in milliseconds. */
    public static String formatMillis(long millis) {
        return format(new Date(millis), DATE_TIME_PATTERN);
    }

    /** null when the text does not match the pattern. */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date addHours(Date date, int hours) {
        return new Date(date.getTime() + hours * android.text.format.DateUtils.HOUR_IN_MILLIS);
    }
}
