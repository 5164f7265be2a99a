package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.utils.StrUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频转GIF
 */
public class VideoToGifUtils {

    /**
     * 视频转GIF
     * @param videoInputPath 视频地址
     * @param startTime 开始时间，eg:01:23:45
     * @param duration 持续时间
     * @param videoTimeout 视频超时时间
     * @param fps 帧率
     * @param toGifPath 转换后的GIF地址
     * @param onFFmpegRunListener 运行监听
     */
    public static void toGif( String videoInputPath, String startTime, String duration, long videoTimeout, String fps, String toGifPath, OnFFmpegRunListener onFFmpegRunListener ){
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        // Placed before -i, -ss and -t apply to the input, so seeking and trimming happen while
        // reading; each is left out when empty.
        if( StrUtils.isNotEmpty( startTime ) ){
            cmd.add("-ss");
            cmd.add(startTime);
        }
        if( StrUtils.isNotEmpty( duration ) ){
            cmd.add("-t");
            cmd.add(duration);
        }
        cmd.add("-i");
        cmd.add(videoInputPath);
        // fps goes to ffmpeg as given, without any check.
        cmd.add("-r"); //帧率
        cmd.add(fps);
        // -y overwrites an existing file at toGifPath without asking.
        cmd.add("-y");
        cmd.add(toGifPath);
        // 生成GIF
        FFmpegBase.runCmdByList( cmd, (int) videoTimeout, onFFmpegRunListener );
    }
}
