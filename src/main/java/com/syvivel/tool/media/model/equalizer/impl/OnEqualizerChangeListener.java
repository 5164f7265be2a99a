/*
 * Single-method callback that hands an EqualizerEntity to its implementer.
 */
package com.syvivel.tool.media.model.equalizer.impl;

import com.syvivel.tool.media.model.equalizer.entity.entity.EqualizerEntity;

public interface OnEqualizerChangeListener {

    public void change(EqualizerEntity entity);
}
