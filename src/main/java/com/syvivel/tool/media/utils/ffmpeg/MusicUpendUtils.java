/*
 * Reverses the audio of a file with one ffmpeg command. The Activity overload wraps it in a
 * ProgressPopup, closes the popup on every outcome, toasts errors, and on success passes the saved
 * path to the listener when one is given.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能:音乐倒放工具类
 */
public class MusicUpendUtils {
    public static void upend(Activity activity, String path, String saveFileAbsolutePath, int timeMax, OnStringListener onStringListener){
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        upend(path, saveFileAbsolutePath, timeMax, new OnFFmpegRunListener() {
            @Override
            public void progress(int value, int max) {
                progressPopupWindow.setPercent(value, max);
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                // This is the only wrapper here that tolerates a null onStringListener.
                if(XyObjUtils.isNotEmpty(onStringListener)){
                    onStringListener.callback(saveFileAbsolutePath);
                }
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
     * 倒放
     */
    public static void upend(String path, String saveFileAbsolutePath, int timeMax, OnFFmpegRunListener onFFmpegRunListener) {
        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(path);
        // "-map 0" keeps every stream of the input. Video is copied as is, and only the audio
        // passes through the areverse filter.
        list.add("-map");
        list.add("0");
        list.add("-c:v");
        list.add("copy");
        list.add("-af");
        list.add("areverse");
        list.add("-y");
        list.add(saveFileAbsolutePath);
        FFmpegBase.runCmdByList(list, timeMax, onFFmpegRunListener);
    }
}
