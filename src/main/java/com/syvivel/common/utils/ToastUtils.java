package com.syvivel.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows a short toast on the main thread, from any thread. A null context falls back to
     * SystemUtils.context; with neither nothing is shown.
     */
    public static void showToast(Context context, String msg) {
        Context c = context != null ? context : SystemUtils.context;
        // A null or empty message shows nothing, and so does a missing context.
        if (c == null || StrUtils.isEmpty(msg)) {
            return;
        }
        // Toast needs a looper on the calling thread, so posting to the main looper lets
        // background threads call this.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(c, msg, Toast.LENGTH_SHORT).show());
    }
}
