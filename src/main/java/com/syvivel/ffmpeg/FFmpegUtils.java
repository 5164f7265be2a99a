/*
 * Java side of a native FFmpeg command runner. The static block loads the native libraries when
 * the class is first used. runCmd hands an argv array to the native playMyMedia and returns its
 * result, and onCutMusicCallBack forwards times to a listener that is held only for that call.
 * setCancelState records a flag and passes 1 or 0 to the native stopFFmpegRun.
 */
package com.syvivel.ffmpeg;

import com.syvivel.common.utils.ALog;

/**
 * @function ffmpeg工具类
 */
public class FFmpegUtils {
    private static final String STR_FFMPEG = "ffmpeg";

    static {
        System.loadLibrary("ffmpegcmd");
        System.loadLibrary("avcodec");
        System.loadLibrary("avdevice");
        System.loadLibrary("avfilter");
        System.loadLibrary("avformat");
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
    }

    private OnCutMusicListener onCutMusicListener;
    private boolean isCancel;

    public int runCmd(String cmd) {
        return runCmd(cmd, null);
    }

    public int runCmd(String cmd, OnCutMusicListener onCutMusicListener) {
        this.onCutMusicListener = onCutMusicListener;
        // Only a command not already starting with "ffmpeg" gets the prefix, so argv[0] normally
        // names the program as in a C main.
        if (!cmd.startsWith(STR_FFMPEG)) {
            cmd = "ffmpeg " + cmd;
        }
        ALog.e("开始运行cmd:{}", cmd);
        ALog.e("开始-运行时间：{}", System.currentTimeMillis());
        // Arguments are split on single spaces, so a path containing a space becomes several
        // arguments and two spaces in a row give an empty one; the array overload avoids this.
        String[] argv = cmd.split(" ");
        int result = this.playMyMedia(argv.length, argv);
        // The listener is dropped once the native call returns, so a listener given for one run is
        // not kept after it.
        this.onCutMusicListener = null;
        ALog.e("结束-运行时间：{}", System.currentTimeMillis());
        return result;
    }

    public int runCmd(String[] cmd, OnCutMusicListener onCutMusicListener) {
        this.onCutMusicListener = onCutMusicListener;
        // Unlike the string form, nothing is prepended here, so argv[0] must already be the
        // program name.
        int result = this.playMyMedia(cmd.length, cmd);
        this.onCutMusicListener = null;
        return result;
    }

    public void setOnCutMusicListener(OnCutMusicListener onCutMusicListener) {
        this.onCutMusicListener = onCutMusicListener;
    }

    public void setCancelState(boolean isCancel) {
        this.isCancel = isCancel;
        if (isCancel) {
            stopFFmpegRun(1);
        } else {
            stopFFmpegRun(0);
        }
    }

    public boolean isCancel() {
        return isCancel;
    }

    private int onCutMusicCallBack(int timeMs, int missionAmount) {
        // 当前时间和总时间回调
        if (onCutMusicListener != null) {
            // A negative time reaches the listener as 0, while the total passes through as given;
            // the method returns 1 whether or not a listener is set.
            onCutMusicListener.callback(timeMs < 0 ? 0 : timeMs, missionAmount);
        }
        return 1;
    }


    public native int playMyMedia(int argc, String[] argv);

    public native int stopFFmpegRun(int type);

}
