/*
 * Delivers one VideoEntity item through a single callback.
 */
package com.syvivel.masterofformat.common.impl;

import com.syvivel.masterofformat.core.entity.VideoEntity;

public interface OnVideoListener {

    void onCallback(VideoEntity video);

}
