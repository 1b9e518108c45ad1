/*
 * Static time helpers that turn a count of seconds into a short relative-age label or an hh:mm:ss
 * clock string, and read the current year and month from a Monday-first Gregorian calendar in the
 * Chinese locale.
 */
package com.obroro.xiaoyi.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtils
{
    private static final int DAY = 86400;
    private static final int HOUR = 3600;
    private static final int MINUTE = 60;
    /**
     * Thirty days in seconds; YEAR likewise counts 365 days, so neither follows real calendar
     * months or leap years.
     */
    private static final int MONTH = 2592000;
    private static final int WEEK = 604800;
    private static final int YEAR = 31536000;

    /**
     * Input is in seconds. Each branch divides by the largest unit the value reaches and
     * truncates, so 7200 gives 2 with the hour suffix and 86399 gives 23 hours. Zero or negative
     * input falls through to the unknown label.
     */
    public static String getFreeTime(Long time)
    {
        if ((time > 0L) && (time < MINUTE))
            return "刚刚";
        if ((time >= MINUTE) && (time < HOUR))
            return String.format("%s分", time / MINUTE);
        if ((time >= HOUR) && (time < DAY))
            return String.format("%s时", time / HOUR);
        if ((time >= DAY) && (time < WEEK))
            return String.format("%s天", time / DAY);
        if ((time >= WEEK) && (time < MONTH))
            return String.format("%s周", time / WEEK);
        if ((time >= MONTH) && (time < YEAR))
            return String.format("%s月", time / MONTH);
        if (time >= YEAR)
            return String.format("%s年", time / YEAR);
        return "未知";
    }

    public static Calendar calendar()
    {
        Calendar cal = GregorianCalendar.getInstance(Locale.CHINESE);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        return cal;
    }

    public static long millis()
    {
        return System.currentTimeMillis();
    }

    public static int month()
    {
        // Calendar.MONTH is zero-based, so January is 0.
        return calendar().get(Calendar.MONTH);
    }

    /**
     * Example: 3725 splits into 1 hour, 2 minutes and 5 seconds and prints 01:02:05; hours above
     * 99 simply print more digits.
     */
    public static String parseTime(int second)
    {
        if (second <= 0)
            return "00:00:00";
        int hour = 0;
        if (second >= 3600)
        {
            hour = second / 3600;
            second %= 3600;
        }
        int mini = second / 60;
        second %= 60;
        String hourText = hour < 10 ? "0" + hour : String.valueOf(hour);
        String miniText = mini < 10 ? "0" + mini : String.valueOf(mini);
        String secondText = second < 10 ? "0" + second : String.valueOf(second);
        return hourText + ":" + miniText + ":" + secondText;
    }

    public static int year()
    {
        return calendar().get(Calendar.YEAR);
    }
}
