/*
 * Adds a setup step: init stores the context used for toasts and sets the shared logging flag from
 * ALog's debug flag.
 */
package com.syvivel.xyhttp.core;

import android.content.Context;

import com.syvivel.common.utils.ALog;
import com.syvivel.xyhttp.base.BaseHttpUtils;

/**
 * 基于okhttp实现的网络请求工具类
 */
public class XyHttpUtils extends BaseHttpUtils {

    public static Context context;

    public static void init(Context c) {
        ALog.init(c);
        context = c;
        isLog = ALog.APP_IS_DEBUG;
    }


}
