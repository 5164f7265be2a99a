/*
 * Replacement for Aria's handle on an existing download (com.arialyy.aria.core.download.HttpNormalTarget),
 * which is not served: stops it.
 */
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.task.DownloadTask;

public class HttpNormalTarget {

    private final long taskId;

    HttpNormalTarget(long taskId) {
        this.taskId = taskId;
    }

    /**
     * Stops the task if it is still going; it reports nothing more and leaves no file. A task that has ended
     * is left as it is.
     */
    public void stop() {
        DownloadTask task = DownloadReceiver.TASKS.remove(taskId);
        if (task != null) {
            task.stop();
        }
    }
}
