package com.syvivel.xyad.pro;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.syvivel.common.impl.OnCallbackListener;
import com.syvivel.common.utils.ALog;

/**
 * On every failure and exit path, onSkipListener is called so the caller can leave the splash
 * screen; a click followed by a close calls it once.
 */
public class AdSplashUtils {


    /**
     * 展示开屏广告
     * @param appName 服务器的appName
     * @param activity Activity
     * @param rlyAd 广告容器
     * @param codeId 广告位Id
     * @param width 广告展示时的最小宽度
     * @param height 广告展示时的最小高度
     * @param isMemberState true-会员
     * @param onSkipListener 跳过广告事件监听
     */
    public static void show( String appName, Activity activity, RelativeLayout rlyAd, String codeId, int width, int height, boolean isMemberState, OnCallbackListener onSkipListener ){
        TTAdStateUtils.isShowAd(appName, isShow -> {
            // Keeps the server's answer in AdInitUtils.isShowAd, so other screens can read it
            // without another request.
            AdInitUtils.isShowAd = isShow;
            if( isShow ){
                showSplashAd(activity, rlyAd, codeId, width, height, isMemberState, onSkipListener);
                return;
            }
            onSkipListener.callback();
        });
    }

    /**
     * 展示开屏广告
     * @param activity Activity
     * @param rlyAd 广告容器
     * @param codeId 广告位Id
     * @param width 广告展示时的最小宽度
     * @param height 广告展示时的最小高度
     * @param isMemberState true-会员
     * @param onSkipListener 跳过广告事件监听
     */
    private static void showSplashAd( Activity activity, RelativeLayout rlyAd, String codeId, int width, int height, boolean isMemberState, OnCallbackListener onSkipListener ){
        // The member check comes after the server check, so isShowAd still holds the server's
        // answer for members.
        if( isMemberState ){ // 会员直接跳过广告
            onSkipListener.callback();
            return;
        }
        // 3500 is passed to loadSplashAd as the load timeout in milliseconds.
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd( buildSplashAdslot( codeId, width, height ), new TTAdNative.CSJSplashAdListener() {

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                // The ad is shown only after rendering succeeds; onSplashLoadSuccess alone does
                // nothing.
                showSplashAd( csjSplashAd, rlyAd, onSkipListener );
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError error) {
                onSkipListener.callback();
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                onSkipListener.callback();
            }

        }, 3500 );
    }


    /**
     * 构造开屏广告请求实例
     * @param width 广告宽度
     * @param height 广告高度
     * @return AdSlot
     */
    private static AdSlot buildSplashAdslot(String codeId, int width, int height ){
        // Each size has a floor, 540 by 960, e.g. 720x1280 is kept and 480x800 becomes 540x960.
        if( width <= 540 ){
            width = 540;
        }
        if( height <= 960 ){
            height = 960;
        }
        // 配置广告请求参数
        return new AdSlot.Builder()
                // 广告位id
                .setCodeId( codeId )
                .setImageAcceptedSize(width, height)
                .build();
    }

    /**
     * 展示开屏广告
     * @param splashAd 广告
     * @param rlyContent 广告容器
     * @param onSkipListener 跳过广告事件监听
     */
    private static void showSplashAd( CSJSplashAd splashAd, RelativeLayout rlyContent, OnCallbackListener onSkipListener ){
        // With a null ad or container, the skip fires at once so the caller is never left waiting.
        if (splashAd == null || rlyContent == null) {
            onSkipListener.callback();
            return;
        }
        splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            private boolean isSkip = false;//是否已跳过

            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                MediationBaseManager manager = splashAd.getMediationManager();
                if (manager != null && manager.getShowEcpm() != null ) {
                    MediationAdEcpmInfo showEcpmInfo = manager.getShowEcpm();
                    String ecpm = showEcpmInfo.getEcpm();
                    String sdkName = showEcpmInfo.getSdkName(); //外部adn的sdk名称
                    showEcpmInfo.getSlotId(); //外部adn的代码位id
                    ALog.e("开屏广告展示的价格：{}", ecpm);
                    ALog.e("开屏广告展示的adn名称：{}", sdkName);
                }
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                // A click also fires the skip, so the app moves on while the ad opens its target.
                if (isSkip) return;
                isSkip = true;
                onSkipListener.callback();
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                if (isSkip) return;
                isSkip = true;
                onSkipListener.callback();
            }
        });
        splashAd.showSplashView(rlyContent);
    }
}
