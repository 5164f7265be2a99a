package com.syvivel.common.observable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务: runs XyCallBack.run() on a worker thread.
 */
public class XyObservable {

    /**
     * Cached pool: each task gets an idle or new thread, so tasks run in parallel with no limit
     * and in no set order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * finish is delivered as soon as run() returns, unless run() already reported an error.
     */
    public static void addTask(final XyCallBack callBack) {
        EXECUTOR.execute(() -> {
            if (doRun(callBack)) {
                // Ignored if run() already called setFinish or setError itself.
                callBack.setFinish();
            }
        });
    }

    /**
     * The task itself must call setFinish or setError, e.g. from an asynchronous callback.
     */
    public static void addTaskNotFinish(final XyCallBack callBack) {
        // An exception from run() is still delivered through setError by doRun.
        EXECUTOR.execute(() -> doRun(callBack));
    }

    /**
     * An exception thrown by run() is delivered as an error.
     */
    private static boolean doRun(XyCallBack callBack) {
        try {
            callBack.run();
            return true;
        } catch (Exception e) {
            callBack.setError(e.toString());
            return false;
        }
    }
}
