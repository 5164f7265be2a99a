/*
 * Holds process-wide ad state in static fields and routes splash, banner and video requests to
 * their helper classes. On the first call, initAndShowSplash stores the TTAdConfig and initializes
 * the mediation SDK before showing the splash. The banner and video methods read that stored
 * config, so it must have been set here or through setTtAdConfig first.
 */
package com.syvivel.xyad.pro;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.impl.OnCallbackListener;
import com.syvivel.common.utils.SystemUtils;

/**
 * 初始化广告管理类
 *
 */
public class AdInitUtils {

    /**
     * 广告是否已启动
     */
    public static boolean isAdInit = false;

    /**
     * 展示广告
     */
    public static boolean isShowAd = true;

    /** 穿山甲广告配置 */
    private static TTAdConfig ttAdConfig;

    /**
     * 获取广告是否启动
     * @return true-启动
     */
    public static boolean isInit(){
        return isAdInit;
    }

    /**
     * 设置穿山甲广告配置
     */
    public static void setTtAdConfig( TTAdConfig ttAdConfig ){
        AdInitUtils.ttAdConfig = ttAdConfig;
    }

    /**
     * 初始化并展示开屏广告
     * @param ttAdConfig 穿山甲广告配置
     * @param activity Activity
     * @param rlyAd 广告容器
     * @param width 广告展示时的最小宽度
     * @param height 广告展示时的最小高度
     * @param onCallbackListener 跳过广告事件监听
     */
    public static void initAndShowSplash( TTAdConfig ttAdConfig, Activity activity, RelativeLayout rlyAd, int width, int height, OnCallbackListener onCallbackListener ){
        // The config is stored before the init check, so later banner and video calls use it even
        // if initialization fails.
        AdInitUtils.ttAdConfig = ttAdConfig;
        if( isInit() ){
            AdSplashUtils.show( AdInitUtils.ttAdConfig.getAppName(),activity, rlyAd, AdInitUtils.ttAdConfig.getSplashId(), width, height, AdInitUtils.ttAdConfig.isMemberState(), onCallbackListener );
            return;
        }
        TTAdConfigUtils.initMediationAdSdk(SystemUtils.context, AdInitUtils.ttAdConfig, isInit -> {
            // Recording the result lets later calls skip initialization; a failed init leaves it
            // false, so the next call tries again.
            AdInitUtils.isAdInit = isInit;
            if( isInit ){
                AdSplashUtils.show( AdInitUtils.ttAdConfig.getAppName(),activity, rlyAd, AdInitUtils.ttAdConfig.getSplashId(), width, height, AdInitUtils.ttAdConfig.isMemberState(), onCallbackListener );
                return;
            }
            // When initialization fails, no splash is shown and the skip callback lets the caller
            // move on.
            onCallbackListener.callback();
        } );
    }

    /**
     * 展示横幅广告
     * @param type 广告类型
     * @param rlyAd 广告容器
     * @param ivClose 关闭容器
     */
    public static void showBannerAd( Activity activity, int type, RelativeLayout rlyAd, ImageView ivClose ){
        // Any exception thrown while starting the state check, such as a NullPointerException when
        // no config is stored, is swallowed and no banner is shown.
        try {
            TTAdStateUtils.isShowAd(AdInitUtils.ttAdConfig.getAppName(), isShow -> {
                if (isShow) {
                    AdBannerUtils.showBannerAd(activity, AdInitUtils.ttAdConfig.getBannerId(), type, rlyAd, ivClose);
                }
            });
        }catch (Exception ignored){
        }
    }


    /**
     * 展示视频
     * @param activity Activity
     * @param rewardName 奖励名称
     * @param onBooleanListener 视频播放结果监听
     */
    public static void showVideoAd( Activity activity, String rewardName, OnBooleanListener onBooleanListener ){
        AdVideoUtils.show( activity, AdInitUtils.ttAdConfig.getVideoId(), rewardName, onBooleanListener);
    }

    /**
     * 是否展示广告
     * @return true-是
     */
    public static boolean isShowAd(){
        // Holds the last result stored by AdSplashUtils.show, and stays true until a splash check
        // says otherwise.
        return isShowAd;
    }
}
