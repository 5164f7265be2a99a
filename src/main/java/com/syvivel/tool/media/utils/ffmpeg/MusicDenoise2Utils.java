/*
 * Denoises audio with two chained ffmpeg runs through a temporary WAV. The first run cuts
 * everything below defharm1 and above defharm2. The second run repeats that band limit and then
 * applies ffmpeg's FFT denoiser. Each run covers half of the shared progress bar, and the
 * temporary file is removed on every finish, cancel or error path. An overload wraps the run in a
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 双线降噪
 */
public class MusicDenoise2Utils {


    public static void denoise(Activity activity, String inPath, String outPath, long videoTime, String cachePath, int defharm1, int defharm2, boolean isStable, OnStringListener onStringListener) {
        // The popup stays up across both passes, because it is dismissed only by the outer
        // listener.
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        denoise(inPath, outPath, videoTime, cachePath, defharm1, defharm2, isStable, new OnFFmpegRunListener() {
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

    /**
     * Two ffmpeg passes are chained. The first band-limits into a temporary WAV under cachePath,
     * named by a random UUID. The second band-limits that file again and applies FFT denoising
     * into outPath. The temporary WAV is deleted when the run ends.
     */
    public static void denoise(String inPath,String outPath, long videoTime,String cachePath,int defharm1,int defharm2,boolean isStable,OnFFmpegRunListener onFFmpegRunListener) {
        // A random UUID file name under cachePath keeps concurrent runs from writing to the same
        // temporary file.
        String cacheName = UUID.randomUUID().toString();
        String cacheWavPath = StrUtils.format("{}{}{}.wav", cachePath, File.separator, cacheName);
        pass(inPath,cacheWavPath,videoTime, defharm1, defharm2,isStable, new OnFFmpegRunListener() {
            @Override
            public void progress(int time, int progress) {
                // The first pass doubles its total, so it fills only the first half of the bar.
                onFFmpegRunListener.progress(time, 2*progress);
            }

            @Override
            public void onFinish() {
                // The second pass starts only after the first has finished writing the temporary
                // WAV, and reads that file as its input.
                afftdn(cacheWavPath,outPath, videoTime, defharm1, defharm2,isStable, new OnFFmpegRunListener() {
                    @Override
                    public void progress(int time, int progress) {
                        // The second pass is shifted by one half. For example, 40 of 100 is
                        // reported as 140/200, which is 70%.
                        onFFmpegRunListener.progress(time+progress, 2*progress);
                    }

                    @Override
                    public void onFinish() {
                        MyFileUtils.deleteFile(cacheWavPath);
                        onFFmpegRunListener.onFinish();
                    }

                    @Override
                    public void onCancel() {
                        MyFileUtils.deleteFile(cacheWavPath);
                        onFFmpegRunListener.onCancel();
                    }

                    @Override
                    public void onError(String ErrorMsg) {
                        MyFileUtils.deleteFile(cacheWavPath);
                        onFFmpegRunListener.onError(ErrorMsg);
                    }
                });
            }

            @Override
            public void onCancel() {
                // A cancel or error in the first pass also deletes the temporary WAV, which may be
                // only partly written.
                MyFileUtils.deleteFile(cacheWavPath);
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String ErrorMsg) {
                MyFileUtils.deleteFile(cacheWavPath);
                onFFmpegRunListener.onError(ErrorMsg);
            }
        });
    }

    /**
     * Band-limits the input: highpass at defharm1 removes the lows and lowpass at defharm2 removes
     * the highs.
     */
    private static void pass(String inPath,String outPath, long videoTime,int defharm1,int defharm2,boolean isStable,OnFFmpegRunListener onFFmpegRunListener) {


        if (MyFileUtils.isNotFile(inPath)) {
            onFFmpegRunListener.onError("文件不存在");
            return;
        }

        // The end frequency must be strictly above the start. For example, 300 and 3000 pass,
        // while 3000 and 300, or two equal values, are rejected.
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

        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(inPath);
        list.add("-af");
        list.add(StrUtils.format("highpass=f={},lowpass=f={}", defharm1,defharm2));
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

    /**
     * Applies the same band limit in reverse order, then afftdn with a noise floor of -20 dB.
     */
    private static void afftdn(String inPath,String outPath, long videoTime,int defharm1,int defharm2,boolean isStable,OnFFmpegRunListener onFFmpegRunListener) {


        if (MyFileUtils.isNotFile(inPath)) {
            onFFmpegRunListener.onError("文件不存在");
            return;
        }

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

        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(inPath);
        list.add("-af");
        // Without option names, lowpass and highpass take the frequency as their first positional
        // value.
        list.add(StrUtils.format("lowpass={},highpass={},afftdn=nf=-20",defharm2,defharm1));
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
