/*
 * Muxes one video file with one separate audio file in a single ffmpeg command, keeping the
 * picture from the video and the sound from the audio. The popup overload shows progress starting
 * from zero, dismisses the popup on every outcome and returns the output path only on success. The
 * core method checks that both inputs exist, builds the argument list and hands it with the
 * expected duration to FFmpegBase.runCmdByList.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

public class MusicComposeVideoUtils {

    public static void composeVideoAndMusicByProgress(Activity activity, String audioPath, String videoPath, String outputPath, int musicDuration, boolean isLoop, OnStringListener onStringListener) {
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.setPercent(0, 1);
        progressPopup.showForAlpha();

        // Errors and cancels only dismiss the popup; onStringListener is called on success alone.
        composeVideoAndMusicOfNormal(audioPath, videoPath, outputPath, musicDuration, new OnFFmpegRunListener() {
            @Override
            public void progress(int current, int total) {
                progressPopup.setPercent(current, total);
            }

            @Override
            public void onFinish() {
                progressPopup.dismiss();
                onStringListener.callback(outputPath);
            }

            @Override
            public void onCancel() {
                progressPopup.dismiss();
            }

            @Override
            public void onError(String message) {
                progressPopup.dismiss();
            }
        });
    }


    /**
     * 合成一个音乐一个视频
     *
     * @param audioPath 音频文件
     * @param videoPath 视频文件
     * @param outputPath
     * @param duration 音频时长
     * @param onFFmpegRunListener
     */
    public static void composeVideoAndMusicOfNormal(String audioPath,
                                                    String videoPath,
                                                    String outputPath,
                                                    int duration,
                                                    OnFFmpegRunListener onFFmpegRunListener) {
        // The audio file is checked first, so it is the one reported when both are missing. Either
        // failed check aborts before ffmpeg runs.
        if (MyFileUtils.isNotFile(audioPath)) {
            onFFmpegRunListener.onError("音频文件不存在");
            return;
        }
        if (MyFileUtils.isNotFile(videoPath)) {
            onFFmpegRunListener.onError("视频文件不存在");
            return;
        }
        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        //添加视频
        list.add("-i");
        // Input order matters here. Video is input 0 and audio is input 1, which is what the -map
        // selectors 0:v and 1:a below refer to; swapping the two -i pairs would make the maps
        // select the wrong files' streams.
        list.add(videoPath);
        //添加音频
        list.add("-i");
        list.add(audioPath);
        //视频编解码器
        list.add("-c:v");
        // Both streams are re-encoded, as H.264 video and AAC audio, rather than stream-copied.
        list.add("libx264");
        //音频编解码器
        list.add("-c:a");
        list.add("aac");
        //保留音视频中的视频
        list.add("-map");
        list.add("0:v");
        //保留音视频中的音频
        list.add("-map");
        // Without these two maps ffmpeg would pick the streams itself and could keep the video
        // file's own audio track.
        list.add("1:a");
        //添加覆写参数
        list.add("-y");
        //写入输出路径
        list.add(outputPath);

        // The caller-supplied duration is given to the runner as the expected length of this job.
        FFmpegBase.runCmdByList(list, duration, onFFmpegRunListener);
    }
}
