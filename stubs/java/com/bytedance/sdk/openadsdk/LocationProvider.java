/*
 * Stand-in for the ByteDance CSJ ad SDK's location type (com.bytedance.sdk.openadsdk.LocationProvider), which
 * is not served.
 */
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {

    double getLongitude();

    double getLatitude();
}
