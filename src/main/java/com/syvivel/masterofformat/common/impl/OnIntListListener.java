/*
 * Delivers a list of Integer values through a single callback.
 */
package com.syvivel.masterofformat.common.impl;

import java.util.List;

public interface OnIntListListener {

    void onCallback(List<Integer> list);

}
