/*
 * Reads audio and video details from a file path with MediaMetadataRetriever and keeps the system
 * media index in step with files on disk. initMusic relies on getDurationByPath, while initVideo
 * uses its own retriever. Each retriever is released in a finally block through release, and read
 * or parse failures end in null or 0 rather than an exception. insertMediaLibrary hands paths to
 * the media scanner, and removeMediaLibrary deletes matching rows.
 */
package com.syvivel.tool.media.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;

import java.io.File;
import java.util.List;

/**
 * 媒体工具类：读取音视频信息、更新系统媒体库
 */
public class MediaUtils {

    /**
     * 解析音乐信息，文件不存在或无法读取时长时返回null
     * @param path 路径
     */
    public static MusicEntity initMusic(String path) {
        if (MyFileUtils.isNotFile(path)) {
            return null;
        }
        // A separate retriever opens the file for the duration; 0 covers both unreadable files and
        // empty metadata, and both lead to null.
        int time = getDurationByPath(path);
        if (time <= 0) {
            return null;
        }
        File file = new File(path);
        MusicEntity musicEntity = new MusicEntity();
        musicEntity.setName(MyFileUtils.getRealFileName(path));
        musicEntity.setPath(path);
        musicEntity.setParentPath(file.getParent());
        musicEntity.setTime(time);
        // Size comes from File.length, in bytes.
        musicEntity.setSize(file.length());
        return musicEntity;
    }

    /**
     * 解析视频信息，文件不存在或无法读取时返回null
     * @param path 路径
     */
    public static VideoEntity initVideo(String path) {
        if (MyFileUtils.isNotFile(path)) {
            return null;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (StrUtils.isEmpty(duration)) {
                return null;
            }
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Long.parseLong throws on non-numeric metadata, which lands in the catch and returns
            // null.
            return new VideoEntity(path, MyFileUtils.getRealFileName(path), StrUtils.format("{}x{}", width, height), new File(path).length(), Long.parseLong(duration));
        } catch (Exception e) {
            ALog.e("视频解析失败：{}", e.toString());
            return null;
        } finally {
            // finally also runs on the early null return above, so the retriever is released on
            // every path.
            release(mmr);
        }
    }

    /**
     * 获取音视频时长(毫秒)，失败返回0
     * @param path 路径
     */
    public static int getDurationByPath(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Empty metadata gives 0; non-numeric text throws in parseInt and is caught, which
            // also gives 0.
            return StrUtils.isEmpty(duration) ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            ALog.e("时长解析失败：{}", e.toString());
            return 0;
        } finally {
            release(mmr);
        }
    }

    private static void release(MediaMetadataRetriever mmr) {
        try {
            // Release failures are only printed, so they cannot replace the value already being
            // returned.
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入媒体库
     * @param context 上下文
     * @param pathList 文件路径
     */
    public static void insertMediaLibrary(Context context, List<String> pathList) {
        if (XyObjUtils.isEmpty(pathList)) {
            return;
        }
        // Null MIME types let the scanner infer types from file extensions; with no callback,
        // nothing reports completion.
        MediaScannerConnection.scanFile(context, pathList.toArray(new String[0]), null, null);
    }

    /**
     * 从媒体库删除
     * @param context 上下文
     * @param paths 文件路径
     */
    public static void removeMediaLibrary(Context context, String[] paths) {
        for (String path : paths) {
            // One delete per path against the external files table, matching the DATA column
            // exactly.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        }
    }
}
