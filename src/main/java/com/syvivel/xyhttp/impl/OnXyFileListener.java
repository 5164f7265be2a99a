package com.syvivel.xyhttp.impl;

import java.io.File;

/**
 * 文件下载回调; BaseHttpUtils calls the public methods on the main thread.
 */
public abstract class OnXyFileListener {

    /**
     * @param progress  已下载字节数
     * @param total     总字节数 (Content-Length, -1 when the server sends none)
     * @param fileIndex 文件序号
     */
    protected abstract void onProgress(long progress, long total, long fileIndex);

    protected abstract void onSuccess(File file);

    protected abstract void onError(String error, Exception e);

    /**
     * The public methods only forward, so subclasses implement just the protected callbacks.
     */
    public void progress(long progress, long total, long fileIndex) {
        onProgress(progress, total, fileIndex);
    }

    /**
     * Wraps the path without checking that the file exists. A null path throws.
     */
    public void success(String outPath) {
        onSuccess(new File(outPath));
    }

    public void error(String error, Exception e) {
        onError(error, e);
    }
}
