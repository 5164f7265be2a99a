/*
 * Stand-in for the ByteDance CSJ ad SDK's eCPM info of a shown ad
 * (com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo), which is not served.
 */
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationAdEcpmInfo {

    String getEcpm();

    String getSdkName();

    String getSlotId();
}
