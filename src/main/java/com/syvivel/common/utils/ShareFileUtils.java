package com.syvivel.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;

import java.io.File;

public class ShareFileUtils {

    /**
     * 分享文件 through the system chooser; a missing file only shows errorMsg.
     */
    public static void share(Activity activity, String path, String errorMsg) {
        if (MyFileUtils.isNotFile(path)) {
            ToastUtils.showToast(activity, errorMsg);
            return;
        }
        // A file:// Uri is shared, so the FileUriExposedException check is lifted first.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MyFileUtils.getPrefix(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type == null ? "*/*" : type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is shown even when only one app can take the intent.
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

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
