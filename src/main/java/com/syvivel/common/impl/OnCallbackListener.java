/*
 * Callback interface with a single no-argument method for callers to implement.
 */
package com.syvivel.common.impl;

public interface OnCallbackListener {
    public void callback();
}
