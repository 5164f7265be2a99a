package com.syvivel.common.utils;

import android.app.Activity;
import android.content.Intent;

public class ShareFileUtils {

    /**
     * 分享文字 (链接) through the system chooser.
     */
    public static void shareUrl(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
