/*
 * Listener receiving an event as a string key plus a map of named values.
 */
package com.syvivel.common.impl;

import java.util.Map;

public interface OnXyUmEventListener {
    void event(String key, Map<String,Object> params);
}
