package com.syvivel.masterofformat.common.impl;

/**
 * Reports the current play position in milliseconds.
 */
public interface OnPlayPositionListener {

    /**
     * An int of milliseconds covers at most about 24 days of playback.
     */
    void onPosition(int position);

}
