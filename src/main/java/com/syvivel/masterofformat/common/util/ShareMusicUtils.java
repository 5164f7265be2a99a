/*
 * Shares an audio file by path through ShareFileUtils, with a message for when the file does not
 * exist.
 */
package com.syvivel.masterofformat.common.util;

import android.app.Activity;

import com.syvivel.common.utils.ShareFileUtils;

/**
 * 分享音频文件
 */
public class ShareMusicUtils {

    public static void shareMusic(Activity activity, String path) {
        ShareFileUtils.share(activity, path, "文件不存在");
    }
}
