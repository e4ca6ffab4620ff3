/*
 * Converts day, hour and minute values to milliseconds and back, and computes how long until a
 * timed start fires. The wait is written with the units 天, 小时 and 分钟. Both remaining-time methods
 * build the target with at(), which copies now and sets its clock fields. They then move the
 * target forward in whole days until it lies after now.
 */
package com.mh.library.util;

import java.util.Calendar;
import java.util.List;

/** Times of day and waits for the timed starts, in milliseconds. */
public class TimeUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static long toMillis(long days, int hours, int minutes) {
        // hours and minutes are int but are multiplied by long constants, so the sum cannot
        // overflow int.
        return days * DAY + hours * HOUR + minutes * MINUTE;
    }

    /** {days, hours, minutes}, hours and minutes padded to two digits. */
    public static String[] splitMillis(long millis) {
        // Example: 90,060,000 ms is 1 day, 3,660,000 left gives 1 hour, 60,000 left gives 1
        // minute, so {"1","01","01"}; days are not padded.
        long days = millis / DAY;
        long hours = millis % DAY / HOUR;
        long minutes = millis % HOUR / MINUTE;
        return new String[]{String.valueOf(days), pad(hours), pad(minutes)};
    }

    /** The wait until hour:minute, the given days later; a time already past today counts from tomorrow. */
    public static String getRemainingTime(int days, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar target = at(now, hour, minute);
        target.add(Calendar.DAY_OF_MONTH, days);
        // Example: at 18:00 with days 0 and target 08:00, today 08:00 is not after now, so the
        // target becomes tomorrow 08:00 and the wait is 14 hours.
        if (!target.after(now)) {
            target.add(Calendar.DAY_OF_MONTH, 1);
        }
        return formatDuration(target.getTimeInMillis() - now.getTimeInMillis());
    }

    /** The wait until the next hour:minute on one of the week days (1 Monday .. 7 Sunday); "" without days. */
    public static String getRemainingTimeForWeeks(List<Integer> weeks, int hour, int minute) {
        if (weeks == null || weeks.isEmpty()) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        // Calendar counts Sunday 1 to Saturday 7; (d+5)%7+1 maps Sunday to 7, Monday to 1 and
        // Saturday to 6.
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        long min = Long.MAX_VALUE;
        for (int week : weeks) {
            Calendar target = at(now, hour, minute);
            // The double modulo keeps the offset in 0..6 even for an earlier weekday, e.g. week 1
            // when today is 3 gives 5 days.
            target.add(Calendar.DAY_OF_MONTH, ((week - today) % 7 + 7) % 7);
            // The same weekday with the time already past moves a full week ahead.
            if (!target.after(now)) {
                target.add(Calendar.DAY_OF_MONTH, 7);
            }
            // The smallest wait over all listed days wins; duplicate days change nothing.
            min = Math.min(min, target.getTimeInMillis() - now.getTimeInMillis());
        }
        return formatDuration(min);
    }

    private static Calendar at(Calendar day, int hour, int minute) {
        Calendar calendar = (Calendar) day.clone();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String formatDuration(long millis) {
        long days = millis / DAY;
        long hours = millis % DAY / HOUR;
        long minutes = millis % HOUR / MINUTE;
        // Leading zero units are left out, so 90 minutes gives 1小时30分钟; leftover seconds are
        // dropped, not rounded.
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分钟";
        } else if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        }
        return minutes + "分钟";
    }

    private static String pad(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
