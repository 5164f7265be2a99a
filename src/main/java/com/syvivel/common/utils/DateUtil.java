package com.syvivel.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类 (毫秒)
 */
public class DateUtil {

    /**
     * Formats ms with a SimpleDateFormat pattern. A pattern with a year, month or day ("yyyy",
     * "MM月dd日 HH时") reads ms as a date in the device's time zone; a pattern of only hours,
     * minutes, seconds and milliseconds ("mm:ss.SSS") reads ms as a duration, so 61500 gives
     * "01:01.500" in every time zone.
     */
    public static String long2String(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // Any y, M or d in the pattern counts as a date, even one inside quoted text.
        if (!format.matches(".*[yMd].*")) {
            // GMT has no offset, so the value is counted from 00:00 and shows as a duration.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return sdf.format(new Date(time));
    }

    /**
     * Parses a date in the device's time zone; null when the text does not match.
     */
    public static Date string2Date(String str, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 当前时间 (毫秒)
     */
    public static long getTimeForLong() {
        return System.currentTimeMillis();
    }

    /**
     * 当前时间 (秒)
     */
    public static int getTimeForInt() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 两位数, e.g. 5 gives "05".
     */
    public static String int2Str2(int i) {
        return String.format(Locale.US, "%02d", i);
    }

    /**
     * 时长 ms as "mm:ss", with the minutes going past 59 for long times (3725000 gives "62:05").
     */
    public static String int2mmss(int time) {
        int second = time / 1000;
        // Milliseconds below a whole second are dropped, so 59999 gives "00:59".
        return int2Str2(second / 60) + ":" + int2Str2(second % 60);
    }

    /**
     * 时长 from start to end (ms) as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String getTimeNameByLong(long start, long end) {
        long time = end - start;
        // HH runs 0-23, so a day or more shows only the hours past whole days; 25 hours gives
        // "01:00:00".
        return long2String(time, time >= 3600 * 1000 ? "HH:mm:ss" : "mm:ss");
    }
}
