package com.syvivel.common.utils;

import com.syvivel.common.base.ui.BaseActivity;

public final /* synthetic */ class ColorUtils$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns the activity's checkSelfPermission result for the given permission name.
     */
    public static /* synthetic */ int checkPermission(BaseActivity baseActivity, String str) {
        return baseActivity.checkSelfPermission(str);
    }
}
