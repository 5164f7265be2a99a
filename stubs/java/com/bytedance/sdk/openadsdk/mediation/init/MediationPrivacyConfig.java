/*
 * Stand-in for the ByteDance CSJ ad SDK's mediation privacy settings
 * (com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig), which are not served.
 */
package com.bytedance.sdk.openadsdk.mediation.init;

public abstract class MediationPrivacyConfig {

    public abstract boolean isLimitPersonalAds();

    public abstract boolean isProgrammaticRecommend();
}
