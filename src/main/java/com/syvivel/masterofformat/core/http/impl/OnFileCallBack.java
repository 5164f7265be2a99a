/*
 * Callback contract for a file result: onSuccess receives the File, onError carries nothing.
 */
package com.syvivel.masterofformat.core.http.impl;

import java.io.File;

public interface OnFileCallBack {
    void onSuccess(File file);

    void onError();
}
