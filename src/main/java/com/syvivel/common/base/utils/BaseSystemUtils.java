/*
 * Reads the screen size in pixels from an Activity's display metrics.
 */
package com.syvivel.common.base.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.syvivel.common.utils.entity.SizeEntity;

public class BaseSystemUtils {

    /**
     * 获取屏幕宽高 (px)
     */
    public static SizeEntity getScreenSize(Activity activity) {
        // The size follows the Activity's current resources, so width and height swap with
        // orientation.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        SizeEntity sizeEntity = new SizeEntity();
        sizeEntity.setWidth(dm.widthPixels);
        sizeEntity.setHeight(dm.heightPixels);
        return sizeEntity;
    }
}
