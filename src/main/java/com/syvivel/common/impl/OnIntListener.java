package com.syvivel.common.impl;

/**
 * Callback carrying one int, e.g. the number of selected items.
 */
public interface OnIntListener {
    /**
     * Each caller decides what i means and what range it has.
     */
    public void callback(int i);
}
