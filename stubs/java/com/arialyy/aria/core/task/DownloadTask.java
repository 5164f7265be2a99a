/*
 * Replacement for Aria's download task (com.arialyy.aria.core.task.DownloadTask), which is not served: an m3u8
 * VOD download. It fetches the playlist (for a master playlist, its first stream's playlist), then each
 * segment in order, merged into the task's file, and reports running, complete or fail to the listener
 * proxy on the main looper. The file appears only when every segment is in; a failure or a stop leaves none.
 */
package com.arialyy.aria.core.task;

import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final String filePath;
    private final AptNormalTaskListener<DownloadTask> listener;
    private final Runnable onEnd;

    private volatile long speed;
    private volatile int percent;
    private volatile String extendField;
    private volatile Call call;
    private boolean stopped;
    private boolean ended;

    /**
     * @param listener the proxy the events go to, or null when nothing is registered
     * @param onEnd run once when the task completes or fails
     */
    public DownloadTask(String url, String filePath, AptNormalTaskListener<DownloadTask> listener, Runnable onEnd) {
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
        this.onEnd = onEnd;
    }

    /** Bytes per second of the last segment. */
    public long getSpeed() {
        return speed;
    }

    /** Share of the segments done, 0 to 100. */
    public int getPercent() {
        return percent;
    }

    public String getFilePath() {
        return filePath;
    }

    /** Why the task failed, once it has. */
    public String getExtendField() {
        return extendField;
    }

    public void start() {
        new Thread(this::download, "aria-m3u8").start();
    }

    /**
     * Ends the download unless it has already ended; nothing more is reported.
     */
    public void stop() {
        synchronized (this) {
            if (ended) {
                return;
            }
            stopped = true;
        }
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    private void download() {
        File temp = new File(filePath + ".download");
        try {
            List<HttpUrl> segments = readPlaylist(HttpUrl.get(url));
            try (OutputStream out = new FileOutputStream(temp)) {
                for (int i = 0; i < segments.size(); i++) {
                    long begin = System.nanoTime();
                    long bytes = copy(segments.get(i), out);
                    speed = bytes * 1_000_000_000L / Math.max(1, System.nanoTime() - begin);
                    percent = (i + 1) * 100 / segments.size();
                    post(() -> {
                        if (!isStopped()) {
                            listener.onTaskRunning(this);
                        }
                    });
                }
            }
            File file = new File(filePath);
            synchronized (this) {
                if (stopped) {
                    temp.delete();
                    return;
                }
                file.delete();
                if (!temp.renameTo(file)) {
                    throw new IOException("Cannot write " + filePath);
                }
                ended = true;
            }
            onEnd.run();
            post(() -> listener.onTaskComplete(this));
        } catch (Exception e) {
            temp.delete();
            synchronized (this) {
                if (stopped) {
                    return;
                }
                ended = true;
            }
            extendField = e.getMessage() != null ? e.getMessage() : e.toString();
            onEnd.run();
            post(() -> listener.onTaskFail(this, e));
        }
    }

    private synchronized boolean isStopped() {
        return stopped;
    }

    /**
     * The segment addresses of a media playlist, resolved against its address. A master playlist is
     * followed to its first stream.
     */
    private List<HttpUrl> readPlaylist(HttpUrl playlistUrl) throws IOException {
        String text;
        try (Response response = execute(playlistUrl)) {
            text = response.body().string();
        }
        if (!text.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an m3u8 playlist: " + playlistUrl);
        }
        List<HttpUrl> segments = new ArrayList<>();
        boolean streamInfo = false;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                streamInfo = true;
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            HttpUrl address = playlistUrl.resolve(line);
            if (address == null) {
                throw new IOException("Bad address in playlist: " + line);
            }
            if (streamInfo) {
                return readPlaylist(address);
            }
            segments.add(address);
        }
        if (segments.isEmpty()) {
            throw new IOException("No segments in " + playlistUrl);
        }
        return segments;
    }

    private long copy(HttpUrl segmentUrl, OutputStream out) throws IOException {
        try (Response response = execute(segmentUrl)) {
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
            }
            return total;
        }
    }

    private Response execute(HttpUrl address) throws IOException {
        Call c = CLIENT.newCall(new Request.Builder().url(address).build());
        call = c;
        if (isStopped()) {
            c.cancel();
        }
        Response response = c.execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + address);
        }
        return response;
    }

    private void post(Runnable event) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(event);
        }
    }
}
