/*
 * Turns a music file into a ringtone-style copy through two FFmpeg conversions. The first goes to
 * a mono 8000 Hz AMR file in the cache folder, and the second goes from that AMR to the requested
 * output with the FormatConfig defaults. The listener-based radio starts the second conversion
 * from the first one's onFinish and folds both into one progress range. The Activity overload
 * wraps it with a ProgressPopup and reports the output path.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.io.File;
import java.util.UUID;

/**
 * mp3转铃声
 */
public class MusicRadioUtils {


    /**
     * 转铃声
     * @param musicPath
     * @param outputPath
     * @param time
     * @param onStringListener
     */
    public static void radio (final Activity activity, String musicPath, String outputPath,String cacheFolder, long time,OnStringListener onStringListener){
        // The popup is shown before any work starts and is dismissed on finish, cancel or error.
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        radio(musicPath, outputPath,cacheFolder, time, new OnFFmpegRunListener() {
            @Override
            public void progress(int current, int total) {
                progressPopupWindow.setPercent(current, total);
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                // Only outputPath is handed back, and the callback is skipped when no listener was
                // given.
                if(XyObjUtils.isNotEmpty(onStringListener)){
                    onStringListener.callback(outputPath);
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

    /**
     * 转铃声
     * @param musicPath
     * @param outputPath
     * @param time
     * @param onFFmpegRunListener
     */
    public static void radio (String musicPath, String outputPath,String cacheFolder, long time,OnFFmpegRunListener onFFmpegRunListener){
        // A random name gives each run its own intermediate AMR file, so concurrent conversions do
        // not share one.
        String name = UUID.randomUUID().toString();
        String cacheAmr = StrUtils.format("{}{}{}.amr", cacheFolder, File.separator, name);
        // The values 8000, 12 and 1 sit where the second call passes the default sampling rate,
        // bit rate and channel count, so this stage produces 8000 Hz mono.
        MusicFormatUtils.convert(musicPath, cacheAmr, (int)time,8000, 12, 1, new OnFFmpegRunListener() {
            @Override
            public void progress(int current, int total) {
                // The first stage fills the first half of a doubled range: with total 100, current
                // 40 reports 40 of 200.
                onFFmpegRunListener.progress(current, total * 2);
            }

            @Override
            public void onFinish() {
                MusicFormatUtils.convert(cacheAmr, outputPath, (int)time, FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_BIT_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, new OnFFmpegRunListener() {
                    @Override
                    public void progress(int current, int total) {
                        // The second stage is offset by one stage total, so current 40 of 100
                        // reports 140 of 200. This mapping assumes both stages report the same
                        // total.
                        onFFmpegRunListener.progress(current + total, total * 2);
                    }

                    @Override
                    public void onFinish() {
                        onFFmpegRunListener.onFinish();
                    }

                    @Override
                    public void onCancel() {
                        onFFmpegRunListener.onCancel();
                    }

                    @Override
                    public void onError(String msg) {
                        onFFmpegRunListener.onError(msg);
                    }
                });
            }

            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String msg) {
                onFFmpegRunListener.onError(msg);
            }
        });
    }

}
