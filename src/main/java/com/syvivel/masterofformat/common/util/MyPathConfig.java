/*
 * Builds the app's folder paths. External ones sit under the storage root, app_path, then video
 * and music. Internal ones are media/video, media/music and cache under the files dir. The
 * constructor creates any that are missing. The video and music getters choose external or
 * internal folders from StoragePermissionUtils.isOutPer(). checkAndMoveFile moves internal media
 * to the external folders behind a loading popup once their combined size passes a threshold.
 */
package com.syvivel.masterofformat.common.util;

import android.app.Activity;
import android.os.Environment;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.storage.StoragePermissionUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.module.index.IndexEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @function 路径配置类
 */
public class MyPathConfig extends BaseSharedPreferences {

    private final String myPath;
    private String path;
    private String musicIndexPath;
    private String musicMyVideoPath;
    private String musicMyMusicPath;
    private final String myVideoPath;
    private final String myMusicPath;
    private String cachePath;

    /**
     * SystemUtils.context must already be set, since its files dir is read here.
     */
    public MyPathConfig() {
        this.path = sdInternalPath();
        myPath = StrUtils.format("{}{}{}", SystemUtils.context.getFilesDir().getPath(), File.separator, "media");
        musicIndexPath = path + File.separator + StrUtils.get(R.string.app_path);
        musicMyVideoPath = musicIndexPath + File.separator + "video";
        musicMyMusicPath = musicIndexPath + File.separator + "music";
        cachePath = StrUtils.format("{}{}{}", SystemUtils.context.getFilesDir().getPath(), File.separator, "cache");
        myVideoPath = StrUtils.format("{}{}{}", myPath, File.separator, "video");
        myMusicPath = StrUtils.format("{}{}{}", myPath, File.separator, "music");
        // mkdir creates one level only, so parents are listed before children: path before
        // musicIndexPath before its video and music folders, myPath before its two.
        List<String> listPath = new ArrayList<>();
        listPath.add(path);
        listPath.add(myPath);
        listPath.add(cachePath);
        listPath.add(myVideoPath);
        listPath.add(myMusicPath);
        listPath.add(musicIndexPath);
        listPath.add(musicMyVideoPath);
        listPath.add(musicMyMusicPath);
        try {
            for (int i = 0; i < listPath.size(); i++) {
                File folderFile = new File(listPath.get(i));
                if (!folderFile.exists()) {
                    folderFile.mkdir();
                }
            }
        } catch (Exception e) {

        }
    }

    public static String sdInternalPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public String getPath() {
        return path;
    }

    /**
     * Only path changes; the derived folder paths were fixed in the constructor and do not follow.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getMusicIndexPath() {
        return musicIndexPath;
    }

    /**
     * Returns the external folder when broad storage permission is held, otherwise the internal
     * one; the music getter does the same.
     */
    public String getMusicMyVideoPath() {
        if (isTopPermission()) {
            return musicMyVideoPath;
        }
        return myVideoPath;
    }

    public String getMusicMyMusicPath() {
        if (isTopPermission()) {
            return musicMyMusicPath;
        }
        return myMusicPath;
    }

    public String getCachePath() {
        return cachePath;
    }


    /**
     * The Camera folder inside DCIM, which is not created here.
     */
    public String getDCIM() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .getAbsolutePath() + File.separator +
                "Camera";    // 相机拍摄的照片路径
    }

    /**
     * 是否具有总体的权限
     *
     * @return
     */
    private boolean isTopPermission() {
        return StoragePermissionUtils.isOutPer();
    }

    public void checkAndMoveFile(Activity activity) {
        // 如果app目录下的文件大于100KB就执行移动程序
        if (MyFileUtils.calculateFolderSize(myMusicPath) + MyFileUtils.calculateFolderSize(myVideoPath) > 1024 * 100) {
            // The popup is shown on the calling thread before the task starts and is dismissed in
            // finish.
            TextLoadingPopupWindow textLoadingPopupWindow = new TextLoadingPopupWindow(activity);
            textLoadingPopupWindow.setText("文件迁移中");
            textLoadingPopupWindow.show();
            XyObservable.addTask(new XyCallBack() {
                @Override
                public void run() {
                    // 移动文件夹
                    MyFileUtils.moveFolder(myMusicPath, musicMyMusicPath);
                    MyFileUtils.moveFolder(myVideoPath, musicMyVideoPath);
                    try {
                        // Keeps the task running at least 500 ms after the moves; an interrupt is
                        // rethrown as a RuntimeException.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void finish(String msg) {
                    textLoadingPopupWindow.dismiss();
                    // IndexEvent.updateAllData is called only after the popup is dismissed.
                    IndexEvent.updateAllData();
                }
            });


        }
    }
}
