package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;

import java.util.ArrayList;
import java.util.List;

public class VideoCutImageUtils {


    /**
     * 使用ffmpeg实现方案
     * @param inPath
     * @param time
     * @param timeLong
     * @param outPath
     */
    public static void toImage(String inPath, String time, long timeLong, String outPath, OnFFmpegRunListener onFFmpegRunListener) {

        // ffmpeg -i tmp.mp4 -f image2 -q 1 out.png
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        // Placed before -i, -ss seeks the input to the time before decoding.
        cmd.add("-ss");
        cmd.add(time);
        cmd.add("-i");
        cmd.add(inPath);
        cmd.add("-f");
        cmd.add("image2");
        // Sets the highest quality for the image2 output.
        cmd.add("-q");
        cmd.add("1");
        // One frame only: image2 cannot write more than one frame to one file name.
        cmd.add("-frames:v");
        cmd.add("1");
        cmd.add("-y");
        cmd.add(outPath);


        // timeLong is narrowed to int as the progress total.
        FFmpegBase.runCmdByList(cmd, (int) timeLong, onFFmpegRunListener);
    }

}
