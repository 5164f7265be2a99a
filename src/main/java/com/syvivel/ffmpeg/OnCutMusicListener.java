package com.syvivel.ffmpeg;

/**
 * Progress during a native run: divide timeMs by totalTimeMs to get the fraction done.
 */
public interface OnCutMusicListener {
    // timeMs 进度 totalTimeMs 总进度, 值需要相除
    void callback(int timeMs, int totalTimeMs);
}
