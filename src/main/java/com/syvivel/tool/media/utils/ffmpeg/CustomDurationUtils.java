/*
 * Builds the ffmpeg argument list for one run and passes it, with the target duration, to
 * FFmpegBase.runCmdByList.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制音频时长：输出指定时长的wav(48000Hz 双声道)，短的循环补齐，长的截断，结尾淡出
 */
public class CustomDurationUtils {

    /**
     * 定制音频时长
     * @param musicEntity 音频
     * @param outputPath 输出wav路径
     * @param cacheFolder 缓存文件夹
     * @param duration 目标时长(毫秒)
     * @param fadeTime 结尾淡出时长(毫秒)
     * @param onFFmpegRunListener 运行监听
     */
    public static void custom(MusicEntity musicEntity, String outputPath, String cacheFolder, long duration, long fadeTime, OnFFmpegRunListener onFFmpegRunListener) {
        // 淡出不能长过目标时长
        long fade = Math.min(fadeTime, duration);
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        // 比目标短：循环输入直到目标时长
        if (musicEntity.getTime() < duration) {
            cmd.add("-stream_loop");
            cmd.add("-1");
        }
        cmd.add("-i");
        cmd.add(musicEntity.getPath());
        cmd.add("-t");
        cmd.add(MusicTimeUtils.intToFfmpeg((int) duration));
        cmd.add("-af");
        // Fade start and length in seconds: a 30000 ms target with a 5000 ms fade gives st=25.0
        // and d=5.0; a 40000 ms fade is capped to 30000, so st=0 and the whole output fades.
        cmd.add(StrUtils.format("afade=t=out:st={}:d={}", DoubleUtils.round((duration - fade) / 1000.0, 3), DoubleUtils.round(fade / 1000.0, 3)));
        cmd.add("-ar");
        cmd.add("48000");
        cmd.add("-ac");
        cmd.add("2");
        // -y overwrites any existing file at outputPath.
        cmd.add("-y");
        cmd.add(outputPath);
        FFmpegBase.runCmdByList(cmd, (int) duration, onFFmpegRunListener);
    }
}
