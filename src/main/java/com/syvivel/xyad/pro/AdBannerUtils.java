/*
 * Shows a bytedance express banner ad in a container and hides it for a while after the user
 * dismisses or clicks it. Suppression is kept in shared preferences as a next-allowed time. The
 * close button and the dislike dialog set a per-type key, and an ad click sets a global key.
 * showBannerAd checks both through isShow, then requests an ad once the container is laid out. It
 * passes the first result to showBannerView, whose render, click and dislike listeners show or
 * hide the container and close button together.
 */
package com.syvivel.xyad.pro;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.xy.XyObjUtils;

import java.util.List;

public class AdBannerUtils extends BaseSharedPreferences {

    /**
     * 缓存广告状态
     */
    private static final String CACHE_AD_TT_BANNER_STATE = "CACHE_AD_TT_BANNER_STATE";
    /** 跳过时间 */
    private static long SKIP_TIME = 1800000L;

    /**
     * 展示广告
     * @param activity Activity
     * @param codeId 广告位id
     * @param type 类型
     * @param rlyAd 装载广告的容器
     * @param ivClose 关闭按钮
     */
    public static void showBannerAd(Activity activity, String codeId, int type, RelativeLayout rlyAd, ImageView ivClose){
        // The close listener is attached before the suppression check, so the button is wired even
        // when the ad is hidden here.
        if( ivClose != null ){
            ivClose.setOnClickListener(v -> {
                // Closing suppresses only this type; other types and the global key are unchanged.
                AdBannerUtils.setShowState( type );
                rlyAd.setVisibility(View.GONE);
                ivClose.setVisibility(View.GONE);
            });
        }
        // 是否展示横幅广告
        if( !isShow( type ) ){
            if( rlyAd != null ){
                rlyAd.setVisibility(View.GONE);
                if( ivClose != null ) ivClose.setVisibility(View.GONE);
            }
            return;
        }
        // Posting defers the request until the container has been laid out, so getWidth returns
        // its measured width.
        rlyAd.post(() -> {
            // 请求横幅广告
            int width = rlyAd.getWidth();
            TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative( activity );
            ttAdNative.loadBannerExpressAd( buildBannerAdslot( codeId, width ), new TTAdNative.NativeExpressAdListener() {

                @Override
                public void onError(int code, String message) {
                    rlyAd.setVisibility(View.GONE);
                    if( ivClose != null ) ivClose.setVisibility(View.GONE);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // The container is made visible even when the list is empty, before the early
                    // return below.
                    rlyAd.setVisibility(View.VISIBLE);
                    if( ivClose != null ) ivClose.setVisibility(View.VISIBLE);
                    if (ads == null || ads.size() <= 0) {
                        return;
                    }
                    // Only the first ad in the list is shown.
                    showBannerView( activity, ads.get(0), type, rlyAd, ivClose);
                }
            });
        });
    }

    /**
     * 展示横幅广告
     * @param activity Activity
     * @param ad 广告
     * @param rlyContent 广告容器
     */
    private static void showBannerView(Activity activity, TTNativeExpressAd ad, int type, RelativeLayout rlyContent, ImageView ivClose ){
        // 广告以及广告容器有一个为空，都不展示
        if (ad == null || rlyContent == null) {
            return;
        }
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                rlyContent.setVisibility(View.GONE);
                if( ivClose != null ) ivClose.setVisibility(View.GONE);
                // A click sets the global key, so isShow rejects every type until that time has
                // passed.
                setShowState( null );
            }

            @Override
            public void onAdShow(View view, int type) {
                // Logs the eCPM and network name of the shown ad when the mediation manager
                // reports them; nothing else reads these values.
                MediationBaseManager manager = ad.getMediationManager();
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
            public void onRenderFail(View view, String msg, int code) {
                rlyContent.setVisibility(View.GONE);
                if( ivClose != null ) ivClose.setVisibility(View.GONE);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if( ivClose != null ) ivClose.setVisibility(View.VISIBLE);
                rlyContent.setVisibility(View.VISIBLE);
            }
        });
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {

            @Override
            public void onShow() {
                if( ivClose != null ) ivClose.setVisibility(View.VISIBLE);
                rlyContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a dislike reason clears the ad view and suppresses this type, just as
                // the close button does.
                rlyContent.removeAllViews();
                rlyContent.setVisibility(View.GONE);
                if( ivClose != null ) ivClose.setVisibility(View.GONE);
                AdBannerUtils.setShowState( type );
            }

            @Override
            public void onCancel() {
                rlyContent.setVisibility(View.GONE);
                if( ivClose != null ) ivClose.setVisibility(View.GONE);
            }
        });

        // The container is shown before rendering finishes; onRenderFail hides it again.
        rlyContent.setVisibility(View.VISIBLE);
        if( ivClose != null ) ivClose.setVisibility(View.VISIBLE);
        // 获取广告视图
        View adView = ad.getExpressAdView();
        // With no ad view, the container keeps whatever children it already had.
        if( adView != null ){
            // 清空容器，添加视图
            rlyContent.removeAllViews();
            rlyContent.addView(adView);
        }
    }

    /**
     * 获取横幅广告实例
     */
    private static AdSlot buildBannerAdslot(String codeId, int width ){
        // Widths under 540, including 0, are raised to 540, and the height keeps a 300:45 ratio:
        // 540 gives 81 and 1080 gives 162.
        if( width < 540 ){
            width = 540;
        }
        ALog.e("横幅广告-宽度：{}", width);
        // 计算高度
        int heigh = width * 45 / 300;
        ALog.e("横幅广告-高度：{}", heigh);
        return new AdSlot.Builder()
                // 广告位id
                .setCodeId( codeId )
                .setImageAcceptedSize( width, heigh )
                .build();
    }

    /**
     * 是否可以展示广告
     * @param type 类型
     * @return true-可以展示
     */
    private static boolean isShow(int type ){
        // 如果展示时间小于跳过时间，则不展示
        if( DateUtil.getTimeForLong() < getTime( null ) ){
            // Both times must have passed: the current time must be at or after the global time
            // and at or after this type's time.
            return false;
        }
        return DateUtil.getTimeForLong() >= getTime( type );
    }

    /**
     * 获取缓存时间
     * @param type 类型，默认为总的
     * @return 可再次展示的时间
     */
    private static long getTime( Integer type ){
        String key = AdBannerUtils.CACHE_AD_TT_BANNER_STATE;
        // A null type reads the global key, while type n reads "CACHE_AD_TT_BANNER_STATE-n"; for
        // example, type 2 reads "CACHE_AD_TT_BANNER_STATE-2".
        if( XyObjUtils.isNotEmpty( type ) ){
            key = StrUtils.format("{}-{}", key, type );
        }
        // An unset key defaults to "0", so a type that was never dismissed can be shown.
        return Long.parseLong(AdBannerUtils.getString( SystemUtils.context, key,"0"));
    }

    /**
     * 设置展示状态
     * @param type 类型，默认为总的
     */
    private static void setShowState(Integer type ){
        // The key is built exactly as in getTime, so both must change together or writes will not
        // be seen by reads.
        String key = AdBannerUtils.CACHE_AD_TT_BANNER_STATE;
        if( XyObjUtils.isNotEmpty( type ) ){
            key = StrUtils.format("{}-{}", key, type );
        }
        // Stores the current time plus SKIP_TIME, in the same units as DateUtil.getTimeForLong, as
        // the earliest time isShow will allow again.
        AdBannerUtils.setString( SystemUtils.context, key, String.valueOf( DateUtil.getTimeForLong() + SKIP_TIME ) );
    }

}
