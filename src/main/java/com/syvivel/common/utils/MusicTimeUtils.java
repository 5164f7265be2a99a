/*
 * Formats millisecond durations as Chinese text, ffmpeg-style and LRC-style strings, and makes a
 * date label for a file time stamp, all through DateUtil.long2String patterns. Each duration
 * method formats the minute and second part with a pattern; from one hour up it prefixes an hour
 * count made by DateUtil.int2Str2 and joins the two through StrUtils.format with a {} template.
 */
package com.syvivel.common.utils;

/**
 * 音乐时间工具类(单位毫秒)
 */
public class MusicTimeUtils {

    //1小时 3600秒
    private final static int HOUR = 3600 * 1000;

    /**
     * 获得播放时间(中文)(精确到毫秒)
     *
     * @param time
     * @return
     */
    public static String intToChinese(int time) {
        String format;
        String pattern;
        String result;
        if (time < HOUR) {
            pattern = "mm分ss秒SSS毫秒";
            result = DateUtil.long2String(time, pattern);
            return result;
        } else {
            format = "{}时{}";
            // Integer division gives whole hours, so 5400000 ms gives 1; the patterns have no hour
            // field, which leaves this division as the only source of the hour count.
            int hour = time / HOUR;
            pattern = "mm分ss秒SSS毫秒";
            String timeText = DateUtil.long2String(time, pattern);
            // Each {} in the template is filled in order, the hour text first and then the minute
            // and second text.
            result = StrUtils.format(format, DateUtil.int2Str2(hour), timeText);
        }
        return result;
    }

    /**
     * 获得播放时间(中文)(精确到秒)
     *
     * @param time
     * @return
     */
    public static String intToChineseSecond(int time) {
        String format;
        String pattern;
        String result;
        if (time < HOUR) {
            pattern = "mm分ss秒";
            result = DateUtil.long2String(time, pattern);
            return result;
        } else {
            format = "{}时{}";
            // Same split as intToChinese, but the pattern stops at seconds.
            int hour = time / HOUR;
            pattern = "mm分ss秒";
            String timeText = DateUtil.long2String(time, pattern);
            result = StrUtils.format(format, DateUtil.int2Str2(hour), timeText);
        }
        return result;
    }

    /**
     * 获得播放时间(FFMPEG剪切格式)(精确到毫秒)
     *
     * @param time
     * @return
     */
    public static String intToFfmpeg(int time) {
        String format;
        String result;
        if (time < HOUR) {
            format = "mm:ss.SSS";
            result = DateUtil.long2String(time, format);
            return result;
        } else {
            format = "{}:{}";
            // Hours are joined with a colon ahead of the minute, second and millisecond text, in
            // the same order as the pattern.
            int hour = time / HOUR;
            result = DateUtil.long2String(time, "mm:ss.SSS");
            result = StrUtils.format(format, DateUtil.int2Str2(hour), result);
        }
        return result;
    }

    /**
     * 获得播放时间(LRC歌词格式)
     *
     * @param time
     * @return
     */
    public static String intToLrc(int time) {
        String format;
        String result;
        if (time < HOUR) {
            format = "mm:ss.SS";
            result = DateUtil.long2String(time, format);
            return result;
        } else {
            format = "{}:{}";
            // Same hour prefix as intToFfmpeg, with the shorter fraction pattern used for lyric
            // time tags.
            int hour = time / HOUR;
            result = DateUtil.long2String(time, "mm:ss.SS");
            result = StrUtils.format(format, DateUtil.int2Str2(hour), result);
        }
        return result;
    }

    /**
     * 获得播放时间(FFMPEG剪切格式)(精确到秒)
     *
     * @param time
     * @return
     */
    public static String intToFfmpegSecond(int time) {
        String format;
        String result;
        if (time < HOUR) {
            format = "mm:ss";
            result = DateUtil.long2String(time, format);
            return result;
        } else {
            format = "{}:{}";
            int hour = time / HOUR;
            result = DateUtil.long2String(time, "mm:ss");
            result = StrUtils.format(format, DateUtil.int2Str2(hour), result);
        }
        return result;
    }

    //获得文件修改时间
    public static String lastModifiedToChineseSecond(long lastModifiedTime) {
        String format;
        // Compares the four-digit year of the time stamp with the current year from
        // DateUtil.getTimeForLong, as strings.
        String nowYear = DateUtil.long2String(lastModifiedTime, "yyyy");
        String curYear = DateUtil.long2String(DateUtil.getTimeForLong(), "yyyy");
        // When the years match the label drops the year; both patterns put two spaces between the
        // date and the hour.
        if (nowYear.equals(curYear)) {
            format = "MM月dd日  HH时";
        } else {
            format = "yyyy年MM月dd日  HH时";
        }
        return DateUtil.long2String(lastModifiedTime, format);
    }

}
