/*
 * Extracts the audio track of a video into a separate output with ffmpeg, which chooses the format
 * from the output path. The Activity overload shows a ProgressPopup and wraps the caller's string
 * callback in an OnFFmpegRunListener that drives the popup. It then delegates to the listener
 * overload, which checks the input, builds the argument list and runs it through
 * FFmpegBase.runCmdByList.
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
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 提取mp4中的音频
 *
 */
public class VideoToMusicUtils {

    /**
     * 提取视频中的音频
     * @param activity Activity
     * @param videoInputPath 视频输入地址
     * @param musicOutputPath 音频输出地址
     * @param videoTimeout 视频超时
     * @param highQuality 是否转高质量
     * @param onStringListener 回调，返回MP3地址
     */
    public static void toMusic(Activity activity,  String videoInputPath, String musicOutputPath, long videoTimeout, boolean highQuality, OnStringListener onStringListener ) {
        // The popup is shown before the run starts and is dismissed on finish, cancel or error,
        // including the missing-input error raised before ffmpeg runs.
        ProgressPopup progressPopupWindow = new ProgressPopup( activity );
        progressPopupWindow.showForAlpha();
        toMusic( videoInputPath, musicOutputPath, videoTimeout, highQuality, new OnFFmpegRunListener() {

            @Override
            public void progress(int progress, int videoLength) {
                progressPopupWindow.setPercent( progress, videoLength );
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                if( XyObjUtils.isNotEmpty( onStringListener ) ){
                    // The callback receives the output path that was passed in, not a path
                    // reported by ffmpeg.
                    onStringListener.callback( musicOutputPath );
                }
            }

            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String message) {
                progressPopupWindow.dismiss();
                // Errors are shown only as a toast, and onStringListener is not called here or on
                // cancel.
                ToastUtils.showToast( activity, message );
            }
        } );
    }

    /**
     * 提取视频中的音频
     * @param videoInputPath 视屏输入地址
     * @param musicOutputPath 音频输出地址
     * @param videoTimeout 视频超时
     * @param highQuality 是否转高质量
     * @param onFFmpegRunListener 运行监听
     */
    public static void toMusic( String videoInputPath, String musicOutputPath, long videoTimeout, boolean highQuality, OnFFmpegRunListener onFFmpegRunListener ){
        // A missing input is reported through onError without starting ffmpeg; with no listener
        // the call just returns.
        if( MyFileUtils.isNotFile( videoInputPath ) ){
            if( XyObjUtils.isNotEmpty( onFFmpegRunListener ) ){
                onFFmpegRunListener.onError( "文件不存在" );
            }
            return;
        }
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-i");
        cmd.add(videoInputPath);
        // Without these options ffmpeg picks the sample rate, bitrate and channel count itself;
        // with them the audio is encoded at 320k with the FormatConfig defaults.
        if( highQuality ){
            int sampleRate = FormatConfig.DEFAULT_SAMPLING_RATE;  // 音频采样频率
            cmd.add("-ar");
            cmd.add(String.valueOf( sampleRate ));
            cmd.add("-ab");
            cmd.add("320k");
            cmd.add("-ac");
            cmd.add(String.valueOf( FormatConfig.DEFAULT_CHANNEL_NUM ));
        }
        cmd.add("-y");
        cmd.add(musicOutputPath);
        FFmpegBase.runCmdByList( cmd, (int) videoTimeout, onFFmpegRunListener );
    }

}
