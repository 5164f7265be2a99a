/*
 * Replacement for Aria's per-object download handle (com.arialyy.aria.core.download.DownloadReceiver), which
 * is not served: registers an object's generated listener proxy, creates m3u8 VOD tasks and stops them.
 */
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadReceiver {

    /** The registered objects, held weakly so that a registered Activity can still go. */
    private static final Set<Object> REGISTERED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /** The tasks that have not yet ended, by id. */
    static final Map<Long, DownloadTask> TASKS = new ConcurrentHashMap<>();
    private static final AtomicLong TASK_ID = new AtomicLong();

    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
    }

    /**
     * From now on the events of obj's tasks go to its proxy, which must exist.
     */
    public void register() {
        proxy();
        REGISTERED.add(obj);
    }

    public HttpBuilderTarget load(String url) {
        return new HttpBuilderTarget(this, url);
    }

    public HttpNormalTarget load(long taskId) {
        return new HttpNormalTarget(taskId);
    }

    /**
     * Starts the task and returns its id; its events go to the proxy registered for obj, if any.
     */
    long start(String url, String filePath) {
        AptNormalTaskListener<DownloadTask> listener = REGISTERED.contains(obj) ? proxy() : null;
        long id = TASK_ID.incrementAndGet();
        DownloadTask task = new DownloadTask(url, filePath, listener, () -> TASKS.remove(id));
        TASKS.put(id, task);
        task.start();
        return id;
    }

    /**
     * A new instance of the class named "<class of obj>$$DownloadListenerProxy", handed obj.
     */
    @SuppressWarnings("unchecked")
    private AptNormalTaskListener<DownloadTask> proxy() {
        try {
            Class<?> proxyClass = Class.forName(obj.getClass().getName() + "$$DownloadListenerProxy", true, obj.getClass().getClassLoader());
            AptNormalTaskListener<DownloadTask> proxy = (AptNormalTaskListener<DownloadTask>) proxyClass.getDeclaredConstructor().newInstance();
            proxy.setListener(obj);
            return proxy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No download listener proxy for " + obj.getClass().getName(), e);
        }
    }
}
