/*
 * Callbacks for a run over several commands: error, running counts with index, finish, cancel.
 */
package com.syvivel.ffmpeg.impl;

public interface OnFFmpegRunListListener {

    void onError(String error);

    void onRunning(int now, int missionAmount, int allMissionCount, int index);

    void onFinish();

    void onCancel();
}
