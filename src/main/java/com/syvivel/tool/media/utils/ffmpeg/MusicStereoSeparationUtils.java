/*
 * Pulls one channel out of an audio file into its own output with a single ffmpeg command. The
 * Activity overload shows a ProgressPopup, updates it from the listener, closes it on every
 * outcome, and passes the output path to onStringListener only on success.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能:立体声分解
 */
public class MusicStereoSeparationUtils {

    public static void separation(Activity activity, String inputPath, String outputPath, int timeLong, boolean isLeft, boolean isHighQuality, OnStringListener onStringListener){
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.show();
        separation(inputPath, outputPath, timeLong, isLeft, isHighQuality, new OnFFmpegRunListener() {
            @Override
            public void progress(int value, int max) {
                progressPopupWindow.setPercent(value, max);
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                onStringListener.callback(outputPath);
            }

            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String msg) {
                progressPopupWindow.dismiss();
                ToastUtils.showToast(activity, msg);
            }
        });
    }

    /**
     * 分解立体声
     * @param inputPath
     * @param outputPath
     * @param isLeft
     * @param isHighQuality
     * @param onFFmpegRunListener
     */
    public static void separation(String inputPath, String outputPath, int timeLong,  boolean isLeft, boolean isHighQuality, OnFFmpegRunListener onFFmpegRunListener) {
        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(inputPath);
        // "0.0.N" selects input 0, stream 0, channel N. Channel 0 is the left channel and channel
        // 1 is the right.
        if(isLeft){
            list.add("-map_channel");
            list.add("0.0.0");
        }else {
            list.add("-map_channel");
            list.add("0.0.1");
        }
        // High quality re-encodes at 320k and 48000 Hz and asks for two output channels. Without
        // it, ffmpeg chooses the settings for the output.
        if(isHighQuality) {
            list.add("-ab");
            list.add(StrUtils.format("{}k",320));
            list.add("-ar");
            list.add(String.valueOf(48000));
            list.add("-ac");
            list.add(String.valueOf(2));
        }
        list.add("-y");
        list.add(outputPath);
        // timeLong is handed to runCmdByList with the listener.
        FFmpegBase.runCmdByList(list, timeLong, onFFmpegRunListener);
    }
}
