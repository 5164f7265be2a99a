/*
 * Loads a rewarded video ad through the ad SDK and reports the outcome to one listener supplied by
 * the caller. show() opens a loading popup, stores the listener in a static slot and requests the
 * ad. Once the ad is cached, showRewardAd() attaches the interaction listener and plays the ad.
 * Reward and bar-click events go through callback(), which fires the stored listener at most once
 * and then clears it.
 */
package com.syvivel.xyad.pro;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.base.popup.LoadingPopup;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.ALog;

public class AdVideoUtils extends BaseSharedPreferences {

    /**
     * Single shared slot for the pending result listener; if show() is called again before the
     * first ad reports, the new listener replaces the old one, so the earlier caller receives
     * nothing.
     */
    private static OnBooleanListener onBooleanListener;

    /**
     * Does nothing when no listener is stored, and clears the slot after firing, so whichever
     * comes first, a bar click or a reward, decides the result and later events are ignored.
     */
    private static void callback(boolean b) {
        if (onBooleanListener == null) return;
        onBooleanListener.callback(b);
        onBooleanListener = null;
    }

    /**
     * 激励广告
     */
    private static AdSlot buildRewardAdslot(String codeId, String rewardName) {
        // 配置广告参数
        return new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(false) //设置真实激励视频广告是否为静音，true为静音，false为不静音
                        .setRewardName(rewardName) //设置奖励的名称
                        .setRewardAmount(1) //设置奖励的数量
                        .build())
                .build();
    }

    /**
     * All four load callbacks dismiss the popup, but the ad is shown only from the cached callback
     * that carries the ad object.
     */
    public static void show(Activity activity, String codeId, String rewardName, OnBooleanListener onBooleanListener) {
        LoadingPopup loadingPopup = new LoadingPopup(activity);
        loadingPopup.show();
        AdVideoUtils.onBooleanListener = onBooleanListener;
        ALog.e("开始加载视频广告");
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(buildRewardAdslot(codeId, rewardName), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                loadingPopup.dismiss();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                loadingPopup.dismiss();
                ALog.e("视频-广告加载成功");
            }

            @Override
            public void onRewardVideoCached() {
                loadingPopup.dismiss();
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                loadingPopup.dismiss();
                ALog.e("视频-广告缓存成功");
                // Playback starts here rather than in onRewardVideoAdLoad, which only dismisses
                // the popup and logs.
                showRewardAd(activity, ttRewardVideoAd);
            }
        });
    }

    /**
     * 显示激励广告
     */
    private static void showRewardAd(Activity activity, TTRewardVideoAd ttRewardVideoAd) {
        // The interaction listener is attached before showRewardVideoAd() so that it receives
        // events from the start; a click on the video bar reports true immediately.
        if (activity == null || ttRewardVideoAd == null) return;
        // 激励视频广告与全屏视频广告设置监听器
        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            //广告展示
            @Override
            public void onAdShow() {
                // 获取ADN聚合加载的广告信息
                MediationBaseManager manager = ttRewardVideoAd.getMediationManager();
                if (manager != null) {
                    // getShowEcpm() is called twice, once for the null check and once for use, and
                    // its price and network name are only logged.
                    if (manager.getShowEcpm() != null) {
                        MediationAdEcpmInfo info = manager.getShowEcpm();
                        String ecpm = info.getEcpm();
                        String sdkName = info.getSdkName();
                        ALog.e("视频广告-展示广告价格：{}", ecpm);
                        ALog.e("视频广告-展示广告的adn名称：{}", sdkName);

                    }
                }
            }

            //广告视频条点击
            @Override
            public void onAdVideoBarClick() {
                //广告 - 点击
                callback(true);
            }

            //广告页面关闭
            @Override
            public void onAdClose() {
            }

            //视频播放完成回调
            @Override
            public void onVideoComplete() {

            }

            //视频播放错误
            @Override
            public void onVideoError() {

            }

            //广告奖励回调
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String error) {
            }

            //跳过广告按钮点击
            @Override
            public void onSkippedVideo() {

            }

            //广告奖励回调 - 聚合adn
            @Override
            public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle bundle) {
                // Passes the SDK's reward verification to the stored listener; if a bar click has
                // already reported, the slot is empty and this call does nothing.
                if (rewardVerify) {
                    callback(true);
                } else {
                    callback(false);
                }
            }
        });

        ttRewardVideoAd.showRewardVideoAd(activity);

    }
}
