/*
 * Stand-in for the ByteDance CSJ ad SDK's load error (com.bytedance.sdk.openadsdk.CSJAdError), which is not
 * served. The splash code only passes it on.
 */
package com.bytedance.sdk.openadsdk;

public class CSJAdError {

    CSJAdError() {
    }
}
