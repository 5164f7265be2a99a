package com.syvivel.common.impl;

/**
 * Callback carrying one String, e.g. a typed text or a chosen path.
 */
public interface OnStringListener {
    /**
     * Each caller decides what str holds and whether it may be empty.
     */
    public void callback(String str);
}
