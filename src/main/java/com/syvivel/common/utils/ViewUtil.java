package com.syvivel.common.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtil {

    /**
     * Inflates the layout without a parent, so its root's layout_* sizes are dropped.
     */
    public static View getView(Context context, int layoutId) {
        // The returned view has no parent, so the caller must add it to a layout.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
