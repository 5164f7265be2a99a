/*
 * Runs an FFmpeg argument array on a background XyObservable task and passes its events to an
 * OnFFmpegRunListener. runCmd reports progress 0 at once. Native progress is then relayed with the
 * caller's total. At finish, the shared FFmpegUtils cancel flag chooses between onCancel and
 * onFinish; cancel sets that flag and each runCmd clears it.
 */
package com.syvivel.ffmpeg;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

public class FFmpegHelper {

    /**
     * Sentinel: when the native callback reports this value as both progress and total, the run is
     * treated as failed, not as progress. FFmpegUtils clamps the negative progress to 0, so the
     * total alone carries it here.
     */
    private static final int DEFAULT_ERROR_FRAME = -1000;

    /**
     * There is one FFmpegUtils per helper, so the cancel flag is shared by every run started
     * through this instance.
     */
    private final FFmpegUtils ffmpegUtils = new FFmpegUtils();

    public void cancel() {
        ffmpegUtils.setCancelState(true);
    }

    public void runCmd(String[] cmd, int allTime, final OnFFmpegRunListener onFFmpegRunListener) {
        // A zero total becomes 1 so the listener never receives zero as allTime; a negative total
        // passes through unchanged.
        if (allTime == 0) {
            allTime = 1;
        }
        // Clears a cancel left over from an earlier run, which also calls the native stop with 0.
        ffmpegUtils.setCancelState(false);
        if (onFFmpegRunListener != null) {
            onFFmpegRunListener.progress(0, allTime);
        }
        int finalAll = allTime;
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                ffmpegUtils.runCmd(cmd, (progress, all) -> {
                    if (all == DEFAULT_ERROR_FRAME) {
                        setError("未知错误");
                        return;
                    }
                    // The native total is dropped in favour of the caller's, e.g. native (500,
                    // 9000) with allTime 3000 is reported as (500, 3000).
                    setProgress(progress, finalAll, 0L);
                });
            }

            @Override
            public void progress(long progress, long total, long arg) {
                if (onFFmpegRunListener != null) {
                    onFFmpegRunListener.progress((int) progress, (int) total);
                }
            }

            @Override
            public void finish(String msg) {
                // A cancelled run also ends here; only the flag read at this point decides between
                // onCancel and onFinish.
                if (ffmpegUtils.isCancel()) {
                    if (onFFmpegRunListener != null) {
                        onFFmpegRunListener.onCancel();
                    }
                } else {
                    if (onFFmpegRunListener != null) {
                        onFFmpegRunListener.onFinish();
                    }
                }
            }

            @Override
            public void error(String error) {
                if (onFFmpegRunListener != null) {
                    onFFmpegRunListener.onError(error);
                }
            }
        });
    }

}
