/*
 * Stand-in for the ByteDance CSJ ad SDK's dislike dialog (com.bytedance.sdk.openadsdk.TTAdDislike), which is
 * not served: only the callback type that the banner code passes.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
