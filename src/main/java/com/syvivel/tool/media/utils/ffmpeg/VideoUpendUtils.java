package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频倒放工具类
 */
public class VideoUpendUtils {

    /**
     * 视频倒放
     * @param activity Activity
     * @param videoInputPath 视屏地址
     * @param videoOutputPath 输出地址
     * @param videoTimeout 超时时间
     * @param videoInvert 是否反转视屏
     * @param isMute 是否静音
     * @param musicInvert 是否反转音乐
     * @param quality 视频质量
     * @param onStringListener 回调监听
     */
    public static void upend( Activity activity,  String videoInputPath, String videoOutputPath, long videoTimeout, boolean videoInvert, boolean isMute, boolean musicInvert, Integer quality, OnStringListener onStringListener ) {
        // The popup is shown before the run and dismissed on finish, cancel and error, so every
        // outcome closes it.
        ProgressPopup progressPopupWindow = new ProgressPopup( activity );
        progressPopupWindow.showForAlpha();
        upend(videoInputPath, videoOutputPath, videoTimeout, videoInvert, isMute, musicInvert, quality, new OnFFmpegRunListener() {

            @Override
            public void progress(int progress, int videoLength) {
                ALog.e("返回进度：{}、{}", progress, videoLength);
                progressPopupWindow.setPercent( progress, videoLength );
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                // The listener is optional and gets the output path once ffmpeg finishes.
                if( XyObjUtils.isNotEmpty( onStringListener ) ){
                    onStringListener.callback( videoOutputPath );
                }
            }

            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String message) {
                progressPopupWindow.dismiss();
                // Errors only show a toast; onStringListener is never called on error or cancel.
                ToastUtils.showToast( activity, message );
            }
        } );
    }

    /**
     * 视频倒放
     * @param videoInputPath 视屏地址
     * @param videoOutputPath 输出地址
     * @param videoTimeout 超时时间
     * @param videoInvert 是否反转视屏
     * @param isMute 是否静音
     * @param musicInvert 是否反转音乐
     * @param quality 视频质量
     * @param onFFmpegRunListener 运行监听
     */
    public static void upend(String videoInputPath, String videoOutputPath, long videoTimeout, boolean videoInvert, boolean isMute, boolean musicInvert, Integer quality, OnFFmpegRunListener onFFmpegRunListener ) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-i");
        cmd.add(videoInputPath);
        // ffmpeg's reverse filter holds every frame in memory before it writes any output, so
        // memory use grows with the length of the input.
        if( videoInvert ){
            cmd.add("-vf");
            cmd.add("reverse");
        }
        // volume=0 keeps the audio track but silences it, rather than dropping the track.
        if( isMute ){
            cmd.add("-af");
            cmd.add("volume=0");
        }
        // A second -af would replace the first, and muted audio reversed is still muted.
        if( musicInvert && !isMute ){
            cmd.add("-af");
            cmd.add("areverse");
        }
        // When quality is empty, -q is left out and the encoder uses its own default.
        if( XyObjUtils.isNotEmpty( quality ) ){
            cmd.add("-q");
            cmd.add(String.valueOf( quality ));
        }
        // -y overwrites an existing file at videoOutputPath without asking.
        cmd.add("-y");
        cmd.add(videoOutputPath);
        FFmpegBase.runCmdByList( cmd, (int) videoTimeout, onFFmpegRunListener );
    }
}
