/*
 * Stand-in for the ByteDance CSJ ad SDK's ad loader (com.bytedance.sdk.openadsdk.TTAdNative), which is not
 * served. There is no ad to show: splash and banner loads fail, and a reward video loads only when a test
 * has set TTAdSdk.setRewardVerify(true). Every result arrives later on the main looper, as from the SDK.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {

    /** Error code and message given when no ad is there to fill the slot. */
    private static final int NO_AD_CODE = 20001;
    private static final String NO_AD_MESSAGE = "no ad to show";

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    TTAdNative() {
    }

    /**
     * The timeout is ignored: the failure is posted at once, where the SDK would try to load an ad
     * within that time.
     */
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        post(() -> listener.onSplashLoadFail(new CSJAdError()));
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        post(() -> listener.onError(NO_AD_CODE, NO_AD_MESSAGE));
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (!TTAdSdk.rewardVerify) {
            post(() -> listener.onError(NO_AD_CODE, NO_AD_MESSAGE));
            return;
        }
        TTRewardVideoAd ad = new TTRewardVideoAd(adSlot.getMediationAdSlot());
        post(() -> {
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
