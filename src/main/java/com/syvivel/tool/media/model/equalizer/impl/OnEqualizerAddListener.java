/*
 * Single-method callback that receives the lower and upper bounds of a frequency band.
 */
package com.syvivel.tool.media.model.equalizer.impl;

public interface OnEqualizerAddListener {

    public void callback(int min, int max);

}
