package com.syvivel.common.impl;

/**
 * Callback carrying one primitive boolean, e.g. whether a permission was granted.
 */
public interface OnBooleanListener {
    /**
     * AnimatorUtils passes true here when an animation ends.
     */
    public void callback(boolean b);
}
