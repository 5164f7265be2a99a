/*
 * Listener interface with one argument-less skip method for implementers to supply.
 */
package com.syvivel.common.impl;

public interface OnXyAdSkipListener {
    void skip();
}
