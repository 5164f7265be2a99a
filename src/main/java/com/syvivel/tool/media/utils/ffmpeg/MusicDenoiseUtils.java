/*
 * Denoises audio with a single ffmpeg bandpass filter centred between two frequencies, so that
 * only that band is kept. The command runs through FFmpegBase, and an overload shows a
 * ProgressPopup and a toast on error.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤波降噪
 */
public class MusicDenoiseUtils {


    public static void denoise(Activity activity, String inPath, String outPath, long videoTime, int defharm1, int defharm2, boolean isStable, OnStringListener onStringListener) {
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        denoise(inPath, outPath, videoTime, defharm1, defharm2, isStable, new OnFFmpegRunListener() {
            @Override
            public void progress(int time, int progress) {
                progressPopupWindow.setPercent(time, progress);
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                if (XyObjUtils.isNotEmpty(onStringListener)) {
                    onStringListener.callback(outPath);
                }
            }

            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String ErrorMsg) {
                progressPopupWindow.dismiss();
                ToastUtils.showToast(activity, ErrorMsg);
            }
        });
    }

    public static void denoise(String inPath,String outPath, long videoTime,int defharm1,int defharm2,boolean isStable,OnFFmpegRunListener onFFmpegRunListener) {


        if (MyFileUtils.isNotFile(inPath)) {
            onFFmpegRunListener.onError("文件不存在");
            return;
        }

        // The end frequency must be strictly above the start, so that the band width stays
        // positive.
        if (defharm2 <= defharm1) {
            onFFmpegRunListener.onError("结束赫兹不能低于开始赫兹");
            return;
        }

        if (MyFileUtils.isNotFile(inPath)) {
            if (XyObjUtils.isNotEmpty(onFFmpegRunListener)) {
                onFFmpegRunListener.onError("文件不存在");
            }
            return;
        }

        // The band is turned into a centre and a width in Hz. For example, 300 to 3300 gives width
        // 3000 and centre 1800. An odd width is floored when halved, so 300 to 3301 also gives
        // centre 1800.
        int bandwidth = (defharm2-defharm1) ;//带宽 width_type=h:
        int  defharm=  defharm1  +bandwidth/2 ;

        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(inPath);
        list.add("-filter");
        list.add(StrUtils.format("bandpass=frequency={}:width_type=h:width={}", defharm,bandwidth));
        // In stable mode the output is forced to 48 kHz, 320 kbit/s and stereo.
        if(isStable){
            list.add("-ar");
            list.add(String.valueOf(48000));
            list.add("-ab");
            list.add(StrUtils.format("{}k",320));
            list.add("-ac");
            list.add(String.valueOf(2));
        }
        list.add("-y");
        list.add(outPath);

        FFmpegBase.runCmdByList(list, (int) videoTime, onFFmpegRunListener);
    }


}
