package com.syvivel.masterofformat.common.impl;

/**
 * Hands over a single long value, one per call.
 */
public interface OnLongListener {

    /**
     * The meaning and unit of value depend on each caller.
     */
    void onCallback(long value);

}
