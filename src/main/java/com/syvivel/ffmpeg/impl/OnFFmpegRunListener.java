/*
 * Receives progress, finish, error and cancel events from FFmpegHelper.runCmd.
 */
package com.syvivel.ffmpeg.impl;

public interface OnFFmpegRunListener {

    void progress(int progress, int allTime);

    void onFinish();

    void onError(String error);

    void onCancel();
}
