/*
 * Stand-in for the ByteDance CSJ ad SDK entry point (com.bytedance.sdk.openadsdk.TTAdSdk), which is not
 * served. Init always succeeds; the ad natives it hands out report that there is no ad to show.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {

    /** Whether a reward video is granted; false unless a test sets it. */
    static boolean rewardVerify = false;

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    /**
     * The stand-in has no ad network to set up, so the config is not kept.
     */
    public static void init(Context context, TTAdConfig config) {
    }

    /**
     * Reports success later on the main looper, as the SDK does once it has started.
     */
    public static void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(callback::success);
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    /**
     * Only tests call this: with true a reward video loads, plays and grants its reward.
     */
    public static void setRewardVerify(boolean verify) {
        rewardVerify = verify;
    }
}
