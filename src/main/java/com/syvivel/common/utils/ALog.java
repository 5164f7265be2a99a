/*
 * Error logging under a fixed tag that is silenced unless the app is debuggable. APP_IS_DEBUG
 * starts true and becomes accurate only once init has read the application's FLAG_DEBUGGABLE bit,
 * so non-empty messages logged before init are printed.
 */
package com.syvivel.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class ALog {

    private static final String TAG = "ALog";

    public static boolean APP_IS_DEBUG = true;// 调试模式

    public static void init(Context context){
        APP_IS_DEBUG = isApkDebugGable(context);
    }

    private static boolean isApkDebugGable(Context context) {
        boolean result = false;
        // Any failure reading the application info leaves the result false, which turns logging
        // off.
        try {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static void e(String msg) {
        if (!APP_IS_DEBUG) {
            return;
        }
        if(StrUtils.isEmpty(msg)){
            return;
        }
        Log.e(TAG, msg);
    }

    public static void e(String formatStr, Object... argArray) {
        if (!APP_IS_DEBUG) {
            return;
        }
        String msg = StrUtils.format(formatStr, argArray);
        if(StrUtils.isEmpty(msg)){
            return;
        }
        Log.e(TAG, msg);
    }

}
