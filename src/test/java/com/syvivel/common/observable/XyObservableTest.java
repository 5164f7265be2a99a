/*
 * Checks XyObservable's threading rules. run executes on a worker thread, while progress, finish
 * and error arrive on the main thread. Under Robolectric the main looper is paused, so waitFor
 * idles it from the test thread until the expected events arrive. Each event is tagged with the
 * thread it ran on. The second test drives a task that does not finish on its own and ends it from
 * another thread, expecting an error followed by a late finish to report only the error.
 */
package com.syvivel.common.observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class XyObservableTest {

    /**
     * Worker and main threads both append, so a copy-on-write list keeps the test thread's reads
     * safe.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** Runs the main looper until the condition holds (at most 5 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s; each round idles the main looper so posted
        // callbacks can run at all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void onMain(String event) {
        // Tags each event as "main:" or "worker:" by whether the current looper is the main one.
        events.add((Looper.myLooper() == Looper.getMainLooper() ? "main:" : "worker:") + event);
    }

    @Test
    public void addTaskRunsOffMainThreadThenFinishesOnMain() throws Exception {
        Thread[] worker = new Thread[1];
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                worker[0] = Thread.currentThread();
                // Reported from the worker thread; the test expects it to reach progress on the
                // main thread as "1/2".
                setProgress(1, 2, 0);
            }

            @Override
            public void progress(long progress, long total, long arg) {
                onMain("progress " + progress + "/" + total);
            }

            @Override
            public void finish(String data) {
                onMain("finish");
            }
        });
        waitFor(() -> events.size() == 2);
        assertNotSame(Looper.getMainLooper().getThread(), worker[0]);
        // finish comes without being asked for, after run returns, and after the progress report.
        assertEquals("[main:progress 1/2, main:finish]", events.toString());
    }

    @Test
    public void addTaskNotFinishWaitsForTheTaskAndAnErrorEndsIt() throws Exception {
        XyCallBack[] task = new XyCallBack[1];
        // The assignment inside the argument keeps a reference, so another thread can end the task
        // later.
        XyObservable.addTaskNotFinish(task[0] = new XyCallBack() {
            @Override
            public void run() {
                onMain("run");
            }

            @Override
            public void finish(String data) {
                onMain("finish " + data);
            }

            @Override
            public void error(String error) {
                onMain("error " + error);
            }
        });
        waitFor(() -> events.size() == 1);
        // The pause and extra idle give a wrongful automatic finish time to show up; only the
        // worker's run must be recorded.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[worker:run]", events.toString());

        new Thread(() -> {
            // An error followed by a finish; only the first may end the task.
            task[0].setError("断开");
            task[0].setFinish("晚到");
        }).start();
        waitFor(() -> events.size() == 2);
        // The same pause ensures the late finish is dropped and not merely slow.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[worker:run, main:error 断开]", events.toString());
    }
}
