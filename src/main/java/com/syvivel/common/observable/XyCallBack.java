package com.syvivel.common.observable;

import android.os.Handler;
import android.os.Looper;

/**
 * A task for XyObservable: run() works on a worker thread, and the set* helpers (callable from
 * any thread) deliver finish, error and progress on the main thread. A task ends once: after
 * finish or error, later finish and error calls are dropped.
 */
public abstract class XyCallBack {

    /**
     * Volatile, so an end set on the worker thread is seen by calls made from other threads.
     */
    private volatile boolean isEnd = false;

    /**
     * 耗时操作 (子线程)
     */
    public abstract void run();

    /**
     * 完成 (主线程)
     */
    public void finish(String data) {
    }

    /**
     * 出错 (主线程)
     */
    public void error(String error) {
    }

    /**
     * 进度 (主线程)
     */
    public void progress(long progress, long total, long arg) {
    }

    private static void postMain(Runnable runnable) {
        // Every Handler posts to the same main queue, so posts made from one thread arrive in the
        // order they were made.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setFinish() {
        // A finish without data delivers "", never null.
        setFinish("");
    }

    public void setFinish(final String data) {
        if (isEnd) return;
        isEnd = true;
        postMain(() -> finish(data));
    }

    public void setError(final String error) {
        if (isEnd) return;
        isEnd = true;
        postMain(() -> error(error));
    }

    public void setProgress(final long progress, final long total, final long arg) {
        if (isEnd) return;
        // Progress does not end the task. Progress posted before finish still arrives before it.
        postMain(() -> progress(progress, total, arg));
    }
}
