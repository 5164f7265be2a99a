/*
 * Keeps the Android media store in step with files on disk. Paths to add are handed to
 * MediaScannerConnection one at a time, and paths to remove are deleted from the external audio
 * table by matching its DATA column. The single-path methods wrap the path in a one-element list
 * and delegate to the list methods. Each list method catches any exception and only prints it, so
 * callers get no failure signal.
 */
package com.syvivel.masterofformat.core.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 工具类：媒体库
 */
public class MyMediaUtils {

    /**
     * 插入媒体库
     *
     * @param context
     * @param path
     */
    public static void insertMediaLibrary(Context context, String path) {
        insertMediaLibrary(context, Collections.singletonList(path));
    }

    /**
     * 插入媒体库
     *
     * @param context
     * @param pathList
     */
    public static void insertMediaLibrary(Context context, List<String> pathList) {
        try {
            for (String path : pathList) {
                // Null or empty entries are skipped, and so is any path MyFileUtils reports as not
                // a file.
                if (XyObjUtils.isEmpty(path)) {
                    continue;
                }
                if (MyFileUtils.isNotFile(path)) {
                    continue;
                }
                // Scanning is asynchronous; the callback only logs the scanned path and the
                // resulting uri.
                MediaScannerConnection.scanFile(context, new String[]{
                                new File(path).getAbsolutePath()},
                        null, (path1, uri) -> {
                            ALog.e("更新媒体库MediaStore", "Scanned " + path1 + ":");
                            ALog.e("更新媒体库MediaStore", "-> uri=" + uri);
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除媒体库
     *
     * @param context
     * @param path
     */
    public static void removeMediaLibrary(Context context, String path) {
        removeMediaLibrary(context, Collections.singletonList(path));
    }

    /**
     * 删除媒体库
     *
     * @param context
     * @param pathList
     */
    public static void removeMediaLibrary(Context context, List<String> pathList) {
        try {
            for (String path : pathList) {
                if (XyObjUtils.isEmpty(path)) {
                    continue;
                }
                // Only rows of the external audio table whose DATA column equals the path exactly
                // are deleted; no file check is made here, so paths of files already removed from
                // disk still match.
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
