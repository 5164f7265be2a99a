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
        String str;
        String str1;
        String str2;
        // HOUR is 3,600,000 ms. Shorter times skip the hour part, so the output has no leading
        // hour field.
        if (time < HOUR) {
            str1 = "mm分ss秒SSS毫秒";
            str2 = DateUtil.long2String(time, str1);
            return str2;
        } else {
            str = "{}时{}";
            // The hour count uses integer division, so 3,725,000 ms gives 1. The minutes and
            // seconds are formatted by DateUtil.long2String from the full time, not from a
            // remainder.
            int hour = time / HOUR;
            str1 = "mm分ss秒SSS毫秒";
            String time2 = DateUtil.long2String(time, str1);
            str2 = StrUtils.format(str, DateUtil.int2Str2(hour), time2);
        }
        return str2;
    }

    /**
     * 获得播放时间(中文)(精确到秒)
     *
     * @param time
     * @return
     */
    public static String intToChineseSecond(int time) {
        String str;
        String str1;
        String str2;
        if (time < HOUR) {
            str1 = "mm分ss秒";
            str2 = DateUtil.long2String(time, str1);
            return str2;
        } else {
            str = "{}时{}";
            int hour = time / HOUR;
            str1 = "mm分ss秒";
            String time2 = DateUtil.long2String(time, str1);
            str2 = StrUtils.format(str, DateUtil.int2Str2(hour), time2);
        }
        return str2;
    }

    /**
     * 获得播放时间(FFMPEG剪切格式)(精确到毫秒)
     *
     * @param time
     * @return
     */
    public static String intToFfmpeg(int time) {
        String str;
        String str1;
        if (time < HOUR) {
            str = "mm:ss.SSS";
            str1 = DateUtil.long2String(time, str);
            return str1;
        } else {
            // The hour is handled as in intToChinese, joined with a colon for FFmpeg time
            // arguments.
            str = "{}:{}";
            int hour = time / HOUR;
            str1 = DateUtil.long2String(time, "mm:ss.SSS");
            str1 = StrUtils.format(str, DateUtil.int2Str2(hour), str1);
        }
        return str1;
    }

    /**
     * 获得播放时间(LRC歌词格式)
     *
     * @param time
     * @return
     */
    public static String intToLrc(int time) {
        String str;
        String str1;
        if (time < HOUR) {
            // The LRC format keeps two fraction digits (SS) instead of three.
            str = "mm:ss.SS";
            str1 = DateUtil.long2String(time, str);
            return str1;
        } else {
            str = "{}:{}";
            int hour = time / HOUR;
            str1 = DateUtil.long2String(time, "mm:ss.SS");
            str1 = StrUtils.format(str, DateUtil.int2Str2(hour), str1);
        }
        return str1;
    }

    /**
     * 获得播放时间(FFMPEG剪切格式)(精确到秒)
     *
     * @param time
     * @return
     */
    public static String intToFfmpegSecond(int time) {
        String str;
        String str1;
        if (time < HOUR) {
            str = "mm:ss";
            str1 = DateUtil.long2String(time, str);
            return str1;
        } else {
            str = "{}:{}";
            int hour = time / HOUR;
            str1 = DateUtil.long2String(time, "mm:ss");
            str1 = StrUtils.format(str, DateUtil.int2Str2(hour), str1);
        }
        return str1;
    }

    //获得文件修改时间
    public static String lastModifiedToChineseSecond(long lastModifiedTime) {
        String format;
        String nowYear = DateUtil.long2String(lastModifiedTime, "yyyy");
        String curYear = DateUtil.long2String(DateUtil.getTimeForLong(), "yyyy");
        // The year is left out when the file was modified in the current year, comparing only the
        // "yyyy" text.
        if (nowYear.equals(curYear)) {
            format = "MM月dd日  HH时";
        } else {
            format = "yyyy年MM月dd日  HH时";
        }
        return DateUtil.long2String(lastModifiedTime, format);
    }

}
