/*
 * Helpers for audio files. musicsSort orders MusicEntity lists by a stored first pinyin character.
 * initMusicEntity builds an entry from a path with name, folder, size, MediaPlayer duration and
 * that character. renameMusic copies to the new path on a background task and then deletes the
 * original. deleteMusic removes a file, shows a toast and updates the media library.
 */
package com.syvivel.masterofformat.common.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.core.utils.MyMediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * @function 音频处理工具类
 */
public class MusicUtil {

    /**
     * 模糊排序音乐
     *
     * @param musicEntityList
     * @return
     */
    public static List<MusicEntity> musicsSort(List<MusicEntity> musicEntityList) {
        // Sorts in place and returns the same list. For each position i, any later item with a
        // smaller key is swapped in, so after pass i the smallest remaining key sits at i; this
        // takes quadratic time and is not stable. Example keys b, *, a: pass 0 gives a, *, b, pass
        // 1 gives a, b, *.
        for (int i = 0; i < musicEntityList.size(); i++) {
            for (int j = i; j < musicEntityList.size(); j++) {
                int i1 = musicEntityList.get(i).getPinyin();
                int i2 = musicEntityList.get(j).getPinyin();

                // '*' is 42, below every letter, so adding 100 gives 142, above 'z' (122), and
                // entries marked '*' sort last.
                if (i1 == '*') {
                    i1 += 100;
                }
                if (i2 == '*') {
                    i2 += 100;
                }
                if (i1 > i2) {
                    MusicEntity temp = musicEntityList.get(i);
                    musicEntityList.set(i, musicEntityList.get(j));
                    musicEntityList.set(j, temp);
                }
            }
        }
        return musicEntityList;
    }


    /**
     * 初始化音乐实体类
     *
     * @param path
     * @return
     */
    public static MusicEntity initMusicEntity(String path) {
        MusicEntity musicEntity = new MusicEntity();
        File file = new File(path);
        musicEntity.setPath(path);
        // Keeps the file name without its last extension; a name with no dot is kept whole.
        int dotIndex = file.getName().lastIndexOf(".");
        String name = dotIndex < 0 ? file.getName() : file.getName().substring(0, dotIndex);
        musicEntity.setName(name);
        musicEntity.setPathName(file.getParent());
        // File.length() gives 0 for a missing file, so such an entry gets size 0.
        musicEntity.setSize(file.length());
        musicEntity.setTime(getDurationFromPath(path));
        if (!TextUtils.isEmpty(name)) {
            try {
                // The key is the first character of the pinyin of the name's first character. Any
                // exception stores '*' so the entry sorts last, and an empty name leaves the key
                // unset.
                musicEntity.setPinyin(Pinyin.toPinyin(name.toCharArray()[0]).toCharArray()[0]);
            } catch (Exception e) {
                e.printStackTrace();
                musicEntity.setPinyin('*');
            }
        }
        return musicEntity;
    }


    /**
     * 返回当前路径的音频的时间
     *
     * @param path
     * @return
     */
    public static int getDurationFromPath(String path) {
        // prepare() is synchronous, so this blocks the calling thread while the file is opened.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // All four exceptions are caught above, so release is reached whether or not prepare
        // succeeded; the duration is in milliseconds as MediaPlayer reports it.
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();   // 注意释放
        return duration;
    }

    /**
     * 更新相册
     *
     * @param context
     * @param path
     */
    private static void updateGallery(Context context, String path) {
        // Asks the media scanner to index one path, with no MIME type and no completion callback.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * 重命名音乐
     *
     * @param out
     * @param name
     * @param onBooleanListener
     */
    public static void renameMusic(Context context, final String out, final String name, final OnBooleanListener onBooleanListener) {
        // With no listener nothing is copied or deleted at all.
        if (onBooleanListener == null) {
            return;
        }
        // The rename is a copy to the new path followed by deleting the original, with media
        // library entries updated for both paths. A failed copy reports false and keeps the original.
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                // 复制文件
                try {
                    // out is the source path and name is the full destination path.
                    if (!MyFileUtils.copyFile(out, name)) {
                        setError("copy failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setError(e.toString());
                }
            }

            @Override
            public void finish(String msg) {
                // 删除原文件
                new File(out).delete();
                // The old path leaves the media library and the new one is added before the
                // listener hears true.
                MyMediaUtils.removeMediaLibrary(context, out);
                MyMediaUtils.insertMediaLibrary(context, name);
                onBooleanListener.callback(true);
            }

            @Override
            public void error(String error) {
                onBooleanListener.callback(false);
            }

        });
    }

    /**
     * 删除音乐
     *
     * @param path
     */
    public static void deleteMusic(Context context, String path, OnBooleanListener onBooleanListener) {
        File file = new File(path);
        // Success needs both an existing file and a delete that returns true; context must be
        // non-null for the toast text.
        if (file.exists() && file.delete()) {
            ToastUtils.showToast(context, context.getString(R.string.delete_success));
            if (onBooleanListener != null) {
                onBooleanListener.callback(true);
            }
            // The listener is told before the media library entry is removed.
            MyMediaUtils.removeMediaLibrary(context, path);
        } else {
            ToastUtils.showToast(context, context.getString(R.string.delete_error));
            if (onBooleanListener != null) {
                onBooleanListener.callback(false);
            }
        }
    }

}
