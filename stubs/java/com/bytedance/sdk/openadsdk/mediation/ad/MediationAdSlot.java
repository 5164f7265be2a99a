/*
 * Stand-in for the ByteDance CSJ ad SDK's mediation slot settings
 * (com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot), which are not served. It keeps the reward that
 * a granted reward video reports.
 */
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {

    private String rewardName;
    private int rewardAmount;

    private MediationAdSlot() {
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public static class Builder {

        private final MediationAdSlot slot = new MediationAdSlot();

        /**
         * Muted is dropped here; in the SDK it mutes the video.
         */
        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public MediationAdSlot build() {
            return slot;
        }
    }
}
