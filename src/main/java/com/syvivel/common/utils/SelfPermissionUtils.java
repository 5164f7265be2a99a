/*
 * Returns whatever the given BaseActivity's checkSelfPermission reports for the named permission.
 */
package com.syvivel.common.utils;

import com.syvivel.common.base.ui.BaseActivity;

public final class SelfPermissionUtils {
    public static int checkPermission(BaseActivity baseActivity, String str) {
        return baseActivity.checkSelfPermission(str);
    }
}
