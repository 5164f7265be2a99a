package com.syvivel.masterofformat.domain;

/**
 * The app's name for the common no-argument callback.
 */
public interface OnCallbackListener extends com.syvivel.common.impl.OnCallbackListener {

}
