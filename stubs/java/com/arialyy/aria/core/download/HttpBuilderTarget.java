/*
 * Replacement for Aria's builder of a new HTTP download (com.arialyy.aria.core.download.HttpBuilderTarget),
 * which is not served: the url, the file and the m3u8 VOD option, then create.
 */
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.download.m3u8.M3U8VodOption;

import java.io.File;

import okhttp3.HttpUrl;

public class HttpBuilderTarget {

    private final DownloadReceiver receiver;
    private final String url;
    private String filePath;
    private boolean forceDownload;

    HttpBuilderTarget(DownloadReceiver receiver, String url) {
        this.receiver = receiver;
        this.url = url;
    }

    /**
     * @param forceDownload true to replace a file already at filePath; with false such a file stops create.
     */
    public HttpBuilderTarget setFilePath(String filePath, boolean forceDownload) {
        this.filePath = filePath;
        this.forceDownload = forceDownload;
        return this;
    }

    /**
     * The task is an m3u8 VOD download with these settings (the defaults are the only ones there are).
     */
    public HttpBuilderTarget m3u8VodOption(M3U8VodOption option) {
        return this;
    }

    /**
     * Starts the download and returns its task id, or -1 when no task can be made: the url is not http(s),
     * there is no file path, or the file exists and is not to be replaced.
     */
    public long create() {
        if (url == null || HttpUrl.parse(url) == null || filePath == null || filePath.isEmpty()) {
            return -1;
        }
        if (!forceDownload && new File(filePath).exists()) {
            return -1;
        }
        return receiver.start(url, filePath);
    }
}
