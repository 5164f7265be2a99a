/*
 * Reports command progress with counts, errors, and finish with the command.
 */
package com.syvivel.masterofformat.common.impl;

public interface OnComposeMusicListener {

    void onDoing(String command, int all, int now, int doneTimes, int allTimes);

    void onError(String error);

    void onFinish(String command);
}
