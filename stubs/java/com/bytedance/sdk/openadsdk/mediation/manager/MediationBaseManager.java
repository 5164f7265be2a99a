/*
 * Stand-in for the ByteDance CSJ ad SDK's mediation manager
 * (com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager), which is not served. The stand-in
 * serves no ad through a mediation network, so nothing implements it.
 */
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationBaseManager {

    MediationAdEcpmInfo getShowEcpm();
}
