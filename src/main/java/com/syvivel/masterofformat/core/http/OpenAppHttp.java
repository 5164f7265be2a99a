/*
 * Opens an app's store detail page through OpenAppUtils.launchAppDetail, passing an empty third
 * argument.
 */
package com.syvivel.masterofformat.core.http;

import android.app.Activity;

import com.syvivel.masterofformat.common.util.OpenAppUtils;

/**
 * 打开应用商店中的App详情页
 */
public class OpenAppHttp extends OpenAppUtils {

    public void openApp(Activity activity, String appPkg) {
        launchAppDetail(activity, appPkg, "");
    }
}
