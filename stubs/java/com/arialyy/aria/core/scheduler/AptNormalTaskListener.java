/*
 * Replacement for Aria's base of the generated task listener proxies
 * (com.arialyy.aria.core.scheduler.AptNormalTaskListener), which is not served. A proxy overrides the events
 * its object handles; Aria hands the object over with setListener.
 */
package com.arialyy.aria.core.scheduler;

public abstract class AptNormalTaskListener<TASK> {

    public void onTaskRunning(TASK task) {
    }

    public void onTaskComplete(TASK task) {
    }

    public void onTaskFail(TASK task, Exception e) {
    }

    public abstract void setListener(Object obj);
}
