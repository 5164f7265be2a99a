/*
 * Lists music and video files as MediaFileEntity objects. They come either from one directory's
 * direct children, sorted newest-modified first, or from MediaStore queries over external storage.
 * Music is ordered by modification date and video by date added. Each source drops paths that
 * start with excludeDir. Errors in the MediaStore queries are caught, and whatever was collected
 * up to that point is returned.
 */
package com.syvivel.tool.media.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.tool.media.emun.MediaFileTypeEnum;
import com.syvivel.tool.media.entity.MediaFileEntity;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.entity.VideoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class MediaQueryUtils {


    /**
     * 获取文件列表
     *
     * @param mediaFileTypeEnum
     * @param dir
     * @return
     */
    public static List<MediaFileEntity> getMediaList(MediaFileTypeEnum mediaFileTypeEnum, String dir, String excludeDir) {
        // A non-empty dir takes priority over the type. The directory listing then holds both
        // music and video, whatever the type says.
        if (StrUtils.isNotEmpty(dir)) {
            return getMediaListByPathSortByTimeDesc(dir, excludeDir);
        } else if (XyObjUtils.equals(mediaFileTypeEnum, MediaFileTypeEnum.MUSIC)) {
            return getAllMusicList(excludeDir);
        } else if (XyObjUtils.equals(mediaFileTypeEnum, MediaFileTypeEnum.VIDEO)) {
            return getAllVideoList(excludeDir);
        }
        // Types other than MUSIC and VIDEO, including null, give null rather than an empty list.
        return null;
    }


    /**
     * 获取文件列表ByPath SortByTimeDesc
     *
     * @param filePath
     * @return
     */
    public static List<MediaFileEntity> getMediaListByPathSortByTimeDesc(String filePath, String excludeDir) {
        List<MediaFileEntity> myFiles = getListMediaByPath(filePath, excludeDir);
        // 排序文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(myFiles,
                Comparator.comparingInt(MediaFileEntity::lastModifiedToInt)
                    .reversed()
            );
        } else {
            Collections.sort(myFiles, new LastModifiedDescComparator());
        }
        return myFiles;
    }

    /**
     * 获取文件列表ByPath
     *
     * @param filePath
     * @return
     */
    public static List<MediaFileEntity> getListMediaByPath(String filePath, String excludeDir) {
        List<MediaFileEntity> myFiles = new ArrayList<>();
        File f = new File(filePath);
        // A missing path, or a plain file, gives an empty list.
        if (!f.isDirectory()) {
            return myFiles;
        }
        // Only direct children are scanned. If listFiles returns null, requireNonNull throws
        // NullPointerException to the caller.
        for (File file : Objects.requireNonNull(f.listFiles())) {
            if (XyObjUtils.isEmpty(file) || MyFileUtils.isNotFile(file.getPath())) {
                continue;
            }

            // 排除文件夹
            if (XyObjUtils.isNotEmpty(excludeDir) && file.getPath().startsWith(excludeDir)) {
                continue;
            }

            MediaFileEntity myFile = new MediaFileEntity();
            myFile.setFilePath(file.getPath());
            // MediaFileEntity derives the type from the path, and entries that are neither music
            // nor video are dropped.
            if (Objects.equals(MediaFileTypeEnum.MUSIC, myFile.getFileType())) {
                myFiles.add(myFile);
            }

            if (Objects.equals(MediaFileTypeEnum.VIDEO, myFile.getFileType())) {
                myFiles.add(myFile);
            }

        }
        return myFiles;
    }

    /**
     * Same as the three-argument getMediaList without a directory: it queries MediaStore by type,
     * and other types give null.
     */
    public static List<MediaFileEntity> getMediaList(MediaFileTypeEnum mediaFileTypeEnum, String excludeDir) {
        if (XyObjUtils.equals(mediaFileTypeEnum, MediaFileTypeEnum.MUSIC)) {
            return getAllMusicList(excludeDir);
        } else if (XyObjUtils.equals(mediaFileTypeEnum, MediaFileTypeEnum.VIDEO)) {
            return getAllVideoList(excludeDir);
        }
        return null;
    }


    /**
     * 获取全部音樂列表
     *
     * @return
     */
    public static List<MediaFileEntity> getAllMusicList(String excludeDir) {
        List<MediaFileEntity> list = new ArrayList<>();
        try {
            // 最近修改的音乐排前
            String sortOrder = StrUtils.format("{} {}", MediaStore.Audio.Media.DATE_MODIFIED, "DESC");
            // A null cursor or any query failure lands in the catch, and the list gathered so far
            // is returned.
            Cursor cursor = SystemUtils.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            if (cursor.moveToFirst()) {
                do {
                    MusicEntity musicEntity = getMusicByCursor(cursor);

                    // In a do-while, continue jumps to the moveToNext condition, so skipped rows
                    // still advance the cursor.
                    if (XyObjUtils.isEmpty(musicEntity)) {
                        continue;
                    }

                    if (StrUtils.isNotEmpty(excludeDir) && musicEntity.getPath().startsWith(excludeDir)) {
                        continue;
                    }
                    // 具体处理列表项
                    list.add(MediaFileEntity.initByMusic(musicEntity));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<MediaFileEntity> getAllVideoList(String excludeDir) {
        ContentResolver contentResolver = SystemUtils.context.getContentResolver();
        List<MediaFileEntity> videos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // 最近插入的视频排前
            String sortOrder = StrUtils.format("{} {}", MediaStore.Video.Media.DATE_ADDED, "DESC");
            // 设置查询条件，按最新时间排序
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws when a column is absent. The catch then ends
                    // the scan, keeping the rows gathered before it.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    if (MyFileUtils.isNotFile(path)) {
                        continue;
                    }
                    String name = MyFileUtils.getRealFileName(path);
                    String resolution = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    long time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    // The exclude check runs after all columns are read, so a row in the excluded
                    // folder still has to read cleanly.
                    if (StrUtils.isNotEmpty(excludeDir) && path.startsWith(excludeDir)) {
                        continue;
                    }
                    // 具体处理列表项
                    VideoEntity videoEntity = new VideoEntity(path, name, resolution, size, time);
                    videos.add(MediaFileEntity.initByVideo(videoEntity));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal path and the error path.
            if (cursor != null) {
                cursor.close();
            }
        }
        ALog.e("全部视频列表：{}", videos.size());
        return videos;
    }

    /**
     * Reads the cursor's current row without moving it. It returns null when a column is missing,
     * when the file no longer exists, or on any exception, including a null path.
     */
    public static MusicEntity getMusicByCursor(Cursor cursor) {
        try {
            if (XyObjUtils.isEmpty(cursor)) {
                return null;
            }

            int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);           //媒体名称
            int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);     //媒体时长
            int urlIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);              //媒体路径

            // getColumnIndex returns -1 for a missing column.
            if (titleIndex == -1 || durationIndex == -1 || urlIndex == -1) {
                return null;
            }

            String title = cursor.getString(titleIndex);
            int duration = cursor.getInt(durationIndex);
            String url = cursor.getString(urlIndex);

            MusicEntity music = new MusicEntity();
            music.setName(title);
            music.setTime(duration);
            music.setPath(url);

            File file = new File(url);
            // MediaStore rows can outlive their files, so only paths that still exist are kept.
            if (!file.exists()) {
                return null;
            }

            music.setParentPath(file.getParent());
            return music;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Orders newest first by swapping the arguments. Long.compare avoids the overflow a
     * subtraction could hit.
     */
    public static class LastModifiedDescComparator implements Comparator<MediaFileEntity> {
        @Override
        public int compare(MediaFileEntity t1, MediaFileEntity t2) {
            // 按修改时间倒序
            return Long.compare(t2.lastModified(), t1.lastModified());
        }
    }


}
