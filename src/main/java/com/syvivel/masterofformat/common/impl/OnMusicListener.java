/*
 * Delivers one MusicEntity item through a single callback.
 */
package com.syvivel.masterofformat.common.impl;

import com.syvivel.masterofformat.core.entity.MusicEntity;

public interface OnMusicListener {

    void onCallback(MusicEntity music);

}
