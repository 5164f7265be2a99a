/*
 * Stand-in for the ByteDance CSJ ad SDK's ad manager (com.bytedance.sdk.openadsdk.TTAdManager), which is
 * not served. It hands out an ad native that has no ad to show.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
