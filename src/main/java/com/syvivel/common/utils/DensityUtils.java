package com.syvivel.common.utils;

import android.content.res.Resources;

/**
 * dp / px conversion with the screen density, needing no Context.
 */
public class DensityUtils {

    public static int dip2px(int dp) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dip(int px) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
