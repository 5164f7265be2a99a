/*
 * Decides whether ads may be shown for an app id, using manifest meta-data and a cached approval
 * per app version. Once the cutoff date in MAX_AD_DATE has passed, it answers true. For four
 * listed channels it answers true from a cached flag, or else asks AdHttps.cheekAd and caches a
 * positive reply. Every other channel answers true, and so does a missing package.
 */
package com.syvivel.xyad.pro;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.PackageUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.xyhttp.service.AdHttps;

import java.util.Objects;

public class TTAdStateUtils extends BaseSharedPreferences {
    /**
     * Prefix for the preference key; setAdState and getAdState append appId, an underscore and the
     * version, so app id 42 with version 1.0.3 gives TT_AD_CACHE_KEY42_1.0.3.
     */
    private static String TT_AD_CACHE_KEY = "TT_AD_CACHE_KEY";

    public static void isShowAd(String appId, OnBooleanListener listener) {
        try {
            ApplicationInfo applicationInfo = SystemUtils.context.getPackageManager()
                    .getApplicationInfo(SystemUtils.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = applicationInfo.metaData;
            String UMENG_CHANNEL = data.getString("UMENG_CHANNEL");
            String MAX_AD_DATE = data.getString("MAX_AD_DATE");
            ALog.e("友盟渠道：{}；广告时间：{}；是否是DEBUG模式：{}", UMENG_CHANNEL, MAX_AD_DATE, Boolean.valueOf(ALog.APP_IS_DEBUG));

            // Compares the current time with the parsed cutoff in milliseconds; once the cutoff
            // has passed, the channel check is skipped.
            if (DateUtil.getTimeForLong() > DateUtil.string2Date(MAX_AD_DATE, "yyyy-MM-dd").getTime()) {
                //显示广告
                listener.callback(true);
                return;
            }

            // The approval is cached per version name, so a new app version is checked again.
            String packageVersionName = PackageUtils.getPackageVersion(SystemUtils.context);
            if (Objects.equals(UMENG_CHANNEL, "xiaomi") || Objects.equals(UMENG_CHANNEL, "huawei") || Objects.equals(UMENG_CHANNEL, "oppo") || Objects.equals(UMENG_CHANNEL, "vivo")) {
                if (getAdState(appId, packageVersionName)) {
                    //显示广告
                    listener.callback(true);
                    return;
                }
                // Only a positive reply is cached; a false answer is passed on, and the next call
                // asks again.
                AdHttps.cheekAd(appId, UMENG_CHANNEL, packageVersionName, success -> {
                    if (success) {
                        setAdState(appId, packageVersionName);
                    }
                    listener.callback(success);
                });
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //显示广告
        listener.callback(true);
    }

    public static void setAdState(String appId, String packageVersionName) {
        setBoolean(SystemUtils.context, TT_AD_CACHE_KEY + appId + "_" + packageVersionName, true);
    }

    public static boolean getAdState(String appId, String packageVersionName) {
        return getBoolean(SystemUtils.context, TT_AD_CACHE_KEY + appId + "_" + packageVersionName, false);
    }
}
