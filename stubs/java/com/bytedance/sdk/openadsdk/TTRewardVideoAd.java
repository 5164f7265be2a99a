/*
 * Stand-in for the ByteDance CSJ ad SDK's reward video (com.bytedance.sdk.openadsdk.TTRewardVideoAd), which
 * is not served. It exists only when a test has set TTAdSdk.setRewardVerify(true): showing it then plays
 * through and grants the reward named in the slot, with the callbacks later on the main looper.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    private final MediationAdSlot mediationAdSlot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(MediationAdSlot mediationAdSlot) {
        this.mediationAdSlot = mediationAdSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored and no player opens, unlike the SDK. With no listener set, nothing
     * happens at all.
     */
    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        String rewardName = mediationAdSlot == null ? null : mediationAdSlot.getRewardName();
        int rewardAmount = mediationAdSlot == null ? 0 : mediationAdSlot.getRewardAmount();
        TTAdNative.post(() -> {
            l.onAdShow();
            l.onVideoComplete();
            l.onRewardVerify(true, rewardAmount, rewardName, 0, null);
            l.onRewardArrived(true, 0, new Bundle());
            l.onAdClose();
        });
    }

    /**
     * No mediation network served the ad, so there is no eCPM to tell.
     */
    public MediationBaseManager getMediationManager() {
        return null;
    }
}
