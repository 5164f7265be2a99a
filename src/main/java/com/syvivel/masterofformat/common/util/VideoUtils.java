/*
 * Builds lists of VideoEntity objects from three sources: the MediaStore video table, a recursive
 * walk of a folder filtered by the cached format list, and a flat scan of the app's own video
 * folder. File-based entries go through initVideo, which takes name and size from the file and
 * duration and resolution from MediaMetadataRetriever. Both folder-based lists are then reordered
 * newest first by videosSortByTime, while MediaStore results keep their query order.
 */
package com.syvivel.masterofformat.common.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.masterofformat.core.cache.FormatCache;
import com.syvivel.masterofformat.core.entity.VideoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoUtils {

    /**
     * Shared static state, reassigned with the given context's resolver on every getAllVideos or
     * getVideos call.
     */
    public static ContentResolver mContentResolver;

    private static Object mLock = new Object();

    /**
     * Returns external MediaStore videos, newest added first, and skips rows whose path is empty
     * or which MyFileUtils.isNotFile flags. Any exception, such as a missing column from
     * getColumnIndexOrThrow, is printed, and the rows gathered up to that point are returned.
     */
    public static List<VideoEntity> getAllVideos(Context context) {
        mContentResolver = context.getContentResolver();
        List<VideoEntity> list = new ArrayList<VideoEntity>();
        Cursor mCursor = null;
        try {
            String sortOrder = StrUtils.format("{} {}",
                    MediaStore.Video.VideoColumns.DATE_ADDED, "DESC");
            mCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, sortOrder);
            if (XyObjUtils.isEmpty(mCursor)) {
                return list;
            }
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (StrUtils.isNotEmpty(path) && !MyFileUtils.isNotFile(path)) {
                    String name = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String resolution = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                    long size = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    long duration = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    VideoEntity video = new VideoEntity(path, name, resolution, size, duration);
                    list.add(video);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // ContentResolver.query may return null, so the cursor is closed only when one was
            // obtained.
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return list;
    }

    /**
     * Walks the whole tree under getPath once per format and joins the results, so formats mp4 and
     * mkv mean two full scans, then sorts by modification time.
     */
    public static List<VideoEntity> getVideoList(String getPath) {
        List<VideoEntity> videoList = new ArrayList<VideoEntity>();
        List<String> videoFormatList = FormatCache.getVideoFormatList(SystemUtils.context);
        for (int i = 0; i < videoFormatList.size(); i++) {
            videoList.addAll(getVideoFiles(getPath, videoFormatList.get(i), true));
        }
        return videosSortByTime(videoList);
    }

    /**
     * A file matches when its full path ends in a dot plus suffix, compared case-sensitively. A
     * missing or unreadable path gives an empty list, because listFiles returns null. With
     * isIteration false, the scan returns at the first regular file it meets, whether or not it
     * matched.
     */
    private static List<VideoEntity> getVideoFiles(String path, String suffix, boolean isIteration) {
        ArrayList<VideoEntity> lst = new ArrayList<VideoEntity>();
        File[] files = new File(path).listFiles();
        int size = files == null ? 0 : files.length;
        String dotSuffix = StrUtils.format(".{}", suffix);
        for (int i = 0; i < size; i++) {
            File file = files[i];
            if (file.isFile()) {
                if (file.getPath().endsWith(dotSuffix)) {
                    lst.add(initVideo(file.getPath()));
                }
                if (!isIteration) {
                    return lst;
                }
            } else if (file.isDirectory() && file.getPath().indexOf("/.") == -1) {
                // 跳过隐藏目录，递归收集子目录中的视频
                lst.addAll(getVideoFiles(file.getPath(), suffix, isIteration));
            }
        }
        return lst;
    }

    /**
     * Takes the MediaStore list and drops every video whose path starts with the configured music
     * index path, keeping the newest-added order.
     */
    public static List<VideoEntity> getVideos(Context context) {
        mContentResolver = context.getContentResolver();
        List<VideoEntity> list = getAllVideos(context);
        List<VideoEntity> list2 = new ArrayList<VideoEntity>();
        MyPathConfig mMyPath = new MyPathConfig();
        String path = mMyPath.getMusicIndexPath();
        for (VideoEntity m : list) {
            if (!m.getPath().startsWith(path)) {
                list2.add(m);
            }
        }
        return list2;
    }

    /**
     * Scans only the top level of the custom folder, with no subfolders. A file is kept when its
     * getPrefix string ends with any cached format and initVideo returns an entity.
     */
    public static List<VideoEntity> getMyVideoList(Activity activity) {
        // 自定义路径
        String myPath = new MyPathConfig().getMusicMyVideoPath();
        List<VideoEntity> videoList = new ArrayList<VideoEntity>();
        // myPath 下的文件
        File[] files = new File(myPath).listFiles();
        int size = files == null ? 0 : files.length;
        for (int i = 0; i < size; i++) {
            File file = files[i];
            if (file.isFile()) {
                List<String> videoFormatList = FormatCache.getVideoFormatList(activity);
                String prefix = MyFileUtils.getPrefix(file.getPath());
                if (prefix != null) {
                    for (int j = 0; j < videoFormatList.size(); j++) {
                        if (prefix.endsWith(videoFormatList.get(j))) {
                            VideoEntity video = initVideo(file.getPath());
                            if (video != null) {
                                videoList.add(video);
                            }
                            // Stops at the first matching format, so each file is added at most
                            // once.
                            break;
                        }
                    }
                }
            }
        }
        // 把集合按时间大小排序
        return videosSortByTime(videoList);
    }

    /**
     * Returns null for an empty path or when anything outside the metadata block throws. A file
     * the retriever cannot read still yields an entity with name and size, but no duration or
     * resolution.
     */
    public static VideoEntity initVideo(String path) {
        try {
            ALog.e("\u89c6\u9891\u89e3\u6790\uff1a" + path);
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            VideoEntity m = new VideoEntity();
            m.setPath(path);
            File file = new File(path);
            m.setName(file.getName());
            m.setSize(file.length());
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(path);
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (duration != null) {
                    // The duration text is in milliseconds. A parse failure falls to the inner
                    // catch and leaves the duration unset.
                    long time = Long.parseLong(duration);
                    m.setDuration(time);
                }
                String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // For example, width 1920 and height 1080 give "1920x1080". A missing key is
                // concatenated as the text "null".
                m.setResolution(width + "x" + height);
            } catch (Exception e) {
            } finally {
                try {
                    // Runs in finally, so the retriever is freed even when setDataSource fails.
                    // Errors from release itself are ignored.
                    mmr.release();
                } catch (Exception e) {
                }
            }
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sorts in place, newest lastModified first, and returns the same list. Times 10, 30, 20
     * become 30, 10, 20 after i=0, then 30, 20, 10 after i=1. Missing files report 0 and sink to
     * the end. File times are re-read on every comparison.
     */
    public static List<VideoEntity> videosSortByTime(List<VideoEntity> videos) {
        for (int i = 0; i < videos.size(); i++) {
            for (int j = i; j < videos.size(); j++) {
                File filei = new File(videos.get(i).getPath());
                File filej = new File(videos.get(j).getPath());
                long lastModifiedi = filei.lastModified();
                long lastModifiedj = filej.lastModified();
                if (lastModifiedi < lastModifiedj) {
                    VideoEntity tmp = videos.get(i);
                    videos.set(i, videos.get(j));
                    videos.set(j, tmp);
                }
            }
        }
        return videos;
    }
}
