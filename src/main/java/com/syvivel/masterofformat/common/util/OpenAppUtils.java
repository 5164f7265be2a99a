/*
 * Opens a package's store page through a market details intent, optionally limited to one store.
 */
package com.syvivel.masterofformat.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class OpenAppUtils {


    /**
     * 启动应用商店app详情界面
     * 如果应用市场有多个，可以选择，如果直接调转到应用详情界面！！
     *
     * @param appPkg    目标App的包名
     * @param marketPkg 应用商店包名 ,如果为""则由系统弹出应用商店列表供用户选择,否则调转到目标市场的应用详情界面，某些应用商店可能会失败
     */
    public void launchAppDetail(Activity activity, String appPkg, String marketPkg) {
        try {
            // An empty package name returns silently.
            if (TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // An empty store package leaves the intent open to any matching app.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure, including having no app that handles the intent, is caught and printed.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
