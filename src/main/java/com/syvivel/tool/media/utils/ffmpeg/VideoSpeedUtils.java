/*
 * Builds an ffmpeg argument list that rescales video timestamps with the setpts filter and audio
 * tempo with the atempo filter, then hands it to FFmpegBase.runCmdByList with a progress length
 * derived from the duration and the audio speed.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 调整视频播放速度
 */
public class VideoSpeedUtils {

    /**
     * 调整视频播放速度
     * @param videoInputPath 输入地址
     * @param videoOutputPath 输出地址
     * @param videoDuration 视频时长
     * @param videoSpeed 视频速度
     * @param audioSpeed 音频速度
     * @param quality 视频质量
     * @param onFFmpegRunListener 运行监听
     */
    public static void speed( String videoInputPath, String videoOutputPath, long videoDuration, int videoSpeed, int audioSpeed, Integer quality, OnFFmpegRunListener onFFmpegRunListener ) {
        // Turns a percentage into a two-decimal factor string digit by digit: 150 gives 1 + "." +
        // 5 + 0 = "1.50", and 75 gives "0.75".
        String videoSpeedFactor = (videoSpeed / 100) + "." + ((videoSpeed % 100) / 10) + (videoSpeed % 10);
        String audioSpeedFactor = (audioSpeed / 100) + "." + ((audioSpeed % 100) / 10) + (audioSpeed % 10);
        ALog.e("视频速度:{}；音频速度：{}", videoSpeedFactor, audioSpeedFactor);
        ALog.e("频速度1：{}", audioSpeed);

        List<String> cmd = new ArrayList<>();
        cmd.add( "ffmpeg");
        cmd.add("-i");
        cmd.add(videoInputPath);
        cmd.add("-vf");
        cmd.add( StrUtils.format( "setpts={}*PTS", videoSpeedFactor ) );
        cmd.add( "-af" );
        cmd.add( StrUtils.format( "atempo={}", audioSpeedFactor ) );
        cmd.add( "-q" );
        cmd.add( String.valueOf( quality ) );
        cmd.add("-y");
        cmd.add(videoOutputPath);
        // The product is computed as a long before the int cast; for example, a duration of 60000
        // at audioSpeed 150 gives 90000.
        FFmpegBase.runCmdByList( cmd, (int) (videoDuration * audioSpeed / 100 ) , onFFmpegRunListener );
    }

}
