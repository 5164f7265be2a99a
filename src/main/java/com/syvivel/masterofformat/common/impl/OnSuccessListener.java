/*
 * Reports success, or failure with an error message.
 */
package com.syvivel.masterofformat.common.impl;

public interface OnSuccessListener {
    void onSuccess();
    void onError(String error);
}
