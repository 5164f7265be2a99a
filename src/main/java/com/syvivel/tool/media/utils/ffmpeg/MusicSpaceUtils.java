/*
 * Creates a silent audio file of a given length. getSpaceByMp3 builds an FFmpeg command whose
 * lavfi source produces constant-zero samples and runs it through FFmpegBase.runCmdByList,
 * overwriting outPutPath. getSpaceByMp3OfPopup adds a ProgressPopup and, on success, returns the
 * output path to an OnStringListener.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成一段静音音频
 */
public class MusicSpaceUtils {

    /**
     * 根据时长获取指定时间mp3的音乐
     * @param time
     * @param outPutPath
     * @param onFFmpegRunListener
     */
    public static void getSpaceByMp3(int time,String outPutPath, OnFFmpegRunListener onFFmpegRunListener){
        // FFmpeg命令，使用aevalsrc生成静音
        List<String> commands = new ArrayList<>();
        commands.add("ffmpeg");
        commands.add("-f");
        commands.add("lavfi");
        commands.add("-i");
        // The expression 0 makes every sample zero. The source does not end on its own, so -t
        // below sets the length.
        commands.add("aevalsrc=0");
        commands.add("-t");
        // The duration is converted to the string form produced by MusicTimeUtils.intToFfmpeg.
        commands.add(MusicTimeUtils.intToFfmpeg(time));
        commands.add("-q:a");
        // -q:a 9 selects the encoder's variable-quality setting; for MP3 output 9 is the lowest
        // quality and the smallest file.
        commands.add("9");
        commands.add("-y");
        // FFmpeg picks the container and encoder from this path's extension.
        commands.add(outPutPath);
        FFmpegBase.runCmdByList(commands,time,onFFmpegRunListener);
    }

    /**
     * 根据时长获取指定时间mp3的音乐
     * @param time
     * @param outPutPath
     * @param onStringListener
     */
    public static void getSpaceByMp3OfPopup (final Activity activity, int time, String outPutPath, OnStringListener onStringListener){
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        getSpaceByMp3(time, outPutPath, new OnFFmpegRunListener() {
            @Override
            public void progress(int current, int total) {
                progressPopupWindow.setPercent(current, total);
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                // Only success hands outPutPath back. Cancel just closes the popup, and an error
                // also shows a toast.
                if(XyObjUtils.isNotEmpty(onStringListener)){
                    onStringListener.callback(outPutPath);
                }
            }

            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String msg) {
                progressPopupWindow.dismiss();
                ToastUtils.showToast(activity,msg);
            }
        });
    }

}
