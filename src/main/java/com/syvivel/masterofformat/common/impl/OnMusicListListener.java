/*
 * Delivers a list of MusicEntity items through a single callback.
 */
package com.syvivel.masterofformat.common.impl;

import com.syvivel.masterofformat.core.entity.MusicEntity;

import java.util.List;

public interface OnMusicListListener {

    void onCallback(List<MusicEntity> list);

}
