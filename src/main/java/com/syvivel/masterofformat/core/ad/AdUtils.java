/*
 * Connects the app to the ad SDK through AdInitUtils. init hands over a TTAdConfig built from
 * constants, the cached OAID and member status, while the show methods pass activities and
 * containers on to AdInitUtils. The OAID is fetched through the Umeng SDK and cached in shared
 * preferences under CACHE_AD_OA_ID. Because init reads only that cache, it gets an empty id until
 * getOaId has stored one. Members get no banner, and a reward video adds a use to UserCache only
 * when it plays to the end.
 */
package com.syvivel.masterofformat.core.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnCallbackListener;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.impl.OnXyAdSkipListener;
import com.syvivel.common.utils.ColorUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.xyad.pro.AdInitUtils;
import com.syvivel.xyad.pro.TTAdConfig;
import com.umeng.commonsdk.UMConfigure;

public class AdUtils extends BaseSharedPreferences {

    public static final String APP_NAME       = "格式大师";
    public static final String TT_APP_ID      = "YOUR_TT_APP_ID";                             // ----------------- APPID
    public static final String TT_APP_NAME    = APP_NAME+"_android";                    // ----------------- 应用名称
    public static final String TT_SPLASH_ID   = "YOUR_TT_SPLASH_ID";                          // ----------------- 开屏ID
    public static final String TT_BANNER_ID   = "YOUR_TT_BANNER_ID";                          // ----------------- Banner广告ID
    public static final String TT_VIDEO_ID    = "YOUR_TT_VIDEO_ID";                           // ----------------- 视频广告ID

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Hands the ad config over before any splash, so banners and reward videos also work on
     * screens reached without the splash (e.g. from a share).
     */
    public static void init(Context context) {
        // The OAID here comes only from the cache and is empty on a first launch; showSplashAd
        // builds its own config with the id it has just resolved.
        AdInitUtils.setTtAdConfig(new TTAdConfig(APP_NAME, TT_APP_ID, TT_APP_NAME, TT_SPLASH_ID, TT_BANNER_ID, TT_VIDEO_ID, getOaIdByCache(), true, UserCache.isMember()));
    }

    public static boolean isHuawei() {
        // This is an exact match against the channel string, so the fallback channel returned by
        // getUmChannel never matches.
        return StrUtils.equals(getUmChannel(), "huawei");
    }

    public static String getUmChannel() {
        try {
            ApplicationInfo appInfo = SystemUtils.context.getPackageManager()
                    .getApplicationInfo(SystemUtils.context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getString gives null when the key is absent. A null metaData throws instead,
            // and the catch turns that or any other lookup failure into the fixed fallback
            // channel.
            return appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            return "guanwang";
        }
    }


    // ---------------------------------------------------------------------------------------- 广告

    public static void showSplashAd(Activity activity, RelativeLayout container, OnXyAdSkipListener listener) {
        getOaId((oaid) -> {
            // The work is queued on the container's thread so that its width and height are read
            // later, once the view has had the chance to be laid out, instead of at call time.
            container.post(() -> {
                // Unlike init, this config carries the OAID just resolved, whether it came from
                // the cache or fresh from the SDK.
                TTAdConfig ttAdConfig = new TTAdConfig(APP_NAME, TT_APP_ID, TT_APP_NAME, TT_SPLASH_ID, TT_BANNER_ID, TT_VIDEO_ID, oaid, true, UserCache.isMember());
                int screenWidth = container.getWidth();
                int screenHeight = container.getHeight();
                OnCallbackListener onSkip = () -> { listener.skip(); };
                AdInitUtils.initAndShowSplash(ttAdConfig, activity, container, screenWidth, screenHeight, onSkip);
            });
        });
    }

    // ---------------------------------------------------------------------------------------- 激励视频广告
    /**
     * Reward video result as state(boolean).
     */
    public interface AdShowCallback extends OnBooleanListener {
        void state(boolean isSuccess);

        @Override
        default void callback(boolean isSuccess) {
            state(isSuccess);
        }
    }

    public static void showVideo(Activity activity, OnBooleanListener listener) {
        AdInitUtils.showVideoAd(activity, "试用次数", (isPlayOver) -> {
            // Only a full play counts; on false nothing happens and the listener is never called,
            // so a caller waiting for a failure result gets no callback.
            if (!isPlayOver) { return; }
            // The extra use is recorded before the listener is told, so the listener runs after
            // the count has changed.
            UserCache.addUserNum();
            listener.callback(true);
        });
    }

    public static void showBannerAd(Activity activity, RelativeLayout container, ImageView closeBtn, int isBaidu) {
        // Returns early when XyObjUtils.isEmpty reports the container empty, so nothing below
        // touches it.
        if(XyObjUtils.isEmpty(container)) { return; }
        // For members the container is hidden and no ad request is made.
        if(UserCache.isMember()) { container.setVisibility(View.GONE); return; }
        container.setBackgroundColor(ColorUtils.getColor(R.color.white));
        // isBaidu is passed through unchanged to AdInitUtils together with the close button.
        AdInitUtils.showBannerAd(activity, isBaidu, container, closeBtn);
    }

    // ---------------------------------------------------------------------------------------- OAID

    public static final String CACHE_AD_OA_ID   = "CACHE_AD_OA_ID";
    public static void getOaId(OnStringListener listener) {
        // Using a null default means a missing key, like an empty cached string, falls through to
        // the SDK lookup.
        String oaid = getString(SystemUtils.context, CACHE_AD_OA_ID, null);
        if(StrUtils.isNotEmpty(oaid)) {
            listener.callback(oaid);
            return;
        }
        // Whatever the SDK returns is cached before the listener runs, so later calls answer from
        // the cache unless the stored value was empty.
        UMConfigure.getOaid(SystemUtils.context, (oaid2) -> {
            setString(SystemUtils.context, CACHE_AD_OA_ID, oaid2);
            listener.callback(oaid2);
        });
    }
    public static String getOaIdByCache() {
        // Synchronous and cache-only; it returns an empty string until getOaId has stored an id.
        return getString(SystemUtils.context, CACHE_AD_OA_ID, "");
    }

    public static boolean isShow() {
        return AdInitUtils.isShowAd();
    }

}
