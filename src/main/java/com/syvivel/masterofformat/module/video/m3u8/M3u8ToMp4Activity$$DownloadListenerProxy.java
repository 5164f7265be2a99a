/*
 * Relays Aria download task events to an M3u8ToMp4Activity: setListener stores the activity, then
 * the fail, running and complete callbacks call its taskFail, running and taskComplete methods.
 */
package com.syvivel.masterofformat.module.video.m3u8;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class M3u8ToMp4Activity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private M3u8ToMp4Activity obj;
    @Override
    public void onTaskFail(DownloadTask task, java.lang.Exception e) {
      obj.taskFail(task);
    }
    @Override
    public void onTaskRunning(DownloadTask task) {
      obj.running(task);
    }
    @Override
    public void onTaskComplete(DownloadTask task) {
      obj.taskComplete(task);
    }
    @Override
    public void setListener(Object obj) {
      this.obj = (M3u8ToMp4Activity) obj;
    }
  }
