/*
 * Delivers a list of String values through a single callback.
 */
package com.syvivel.masterofformat.common.impl;

import java.util.List;

public interface OnStringListListener {
    void callback(List<String> list);
}
