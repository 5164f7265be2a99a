/*
 * Builds MusicEntity lists from two sources: the device media store, and one folder filtered by
 * the music formats that FormatCache lists as supported. Each path becomes an entity through
 * MusicUtil.initMusicEntity.
 */
package com.syvivel.masterofformat.core.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.masterofformat.common.util.MusicUtil;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.core.cache.FormatCache;
import com.syvivel.masterofformat.core.entity.MusicEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Music lists, newest first. Both calls block, so they run off the main thread.
 */
public class MusicListDB {

    /**
     * 设备上的音频（媒体库），不存在的文件跳过
     */
    public static List<MusicEntity> getLocalMusic(Context context) {
        List<MusicEntity> list = new ArrayList<>();
        // Produces "date_modified DESC", so the provider returns the most recently modified audio
        // first.
        String sortOrder = StrUtils.format("{} {}", MediaStore.Audio.Media.DATE_MODIFIED, "DESC");
        // The app's own folder is listed as 我的音频, not here (as VideoUtils.getVideos skips it)
        String appPath = new MyPathConfig().getMusicIndexPath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // Rows that MyFileUtils.isNotFile rejects are dropped, and so is anything under
                // the app's own music folder; because this is a prefix test, its subfolders are
                // dropped too.
                if (!MyFileUtils.isNotFile(path) && !path.startsWith(appPath)) {
                    list.add(MusicUtil.initMusicEntity(path));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing DATA column, ends the scan and returns whatever was
            // collected up to that point.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 文件夹下支持格式的音频
     */
    public static List<MusicEntity> getMusicList(Context context, String path) {
        List<MusicEntity> list = new ArrayList<>();
        List<String> formatList = FormatCache.getMusicFormatList(context);
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct children are scanned, not subfolders, and the extension from
                // getPrefix must equal an entry in the format list exactly.
                if (file.isFile() && formatList.contains(MyFileUtils.getPrefix(file.getPath()))) {
                    list.add(MusicUtil.initMusicEntity(file.getPath()));
                }
            }
        }
        // Compares b before a, so the newest file comes first; lastModified is read from disk for
        // every comparison.
        list.sort((a, b) -> Long.compare(new File(b.getPath()).lastModified(), new File(a.getPath()).lastModified()));
        return list;
    }
}
