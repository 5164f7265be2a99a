/*
 * Generic single-method callback that hands one value of type T to its implementer.
 */
package com.syvivel.common.impl;

public interface OnTListener<T> {
    public void callback(T t);
}
