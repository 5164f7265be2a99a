package com.syvivel.masterofformat.core.ffmpeg;

/**
 * Progress of a running job: onRunning while it runs, then onFinish or onError.
 */
public interface OnFFmpegRunListener {

    /**
     * progress counts toward total, so 30 of 120 is 25%.
     */
    void onRunning(int progress, int total);

    void onFinish();

    void onError(String error);
}
