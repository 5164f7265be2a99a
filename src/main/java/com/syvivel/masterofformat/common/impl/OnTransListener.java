/*
 * Receives a MusicEntity list on click, and an index with start and end indices.
 */
package com.syvivel.masterofformat.common.impl;

import com.syvivel.masterofformat.core.entity.MusicEntity;

import java.util.List;

public interface OnTransListener {
    void onClick(List<MusicEntity> musicList);

    void onIndex(int index, int startIndex, int endIndex);
}
