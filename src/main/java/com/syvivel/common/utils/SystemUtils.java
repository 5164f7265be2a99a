package com.syvivel.common.utils;

import android.content.Context;
import android.content.res.Resources;

public class SystemUtils {

    /**
     * Application context; the Application sets it at start.
     */
    public static Context context;

    /**
     * 状态栏高度 (px), 0 when the system has no such dimension.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looked up by name in the framework's resources, so the value comes from the system, not
        // from the app's own dimens.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
