/*
 * Keeps instruction flags, keyed by an int added to a prefix, and one privacy-dialog flag in
 * shared preferences.
 */
package com.syvivel.masterofformat.core.cache;

import android.app.Activity;

import com.syvivel.common.base.db.BaseSharedPreferences;

/**
 * Instruction and privacy flags; each is true until it is set to false.
 */
public class InstructionsCache extends BaseSharedPreferences {

    public static final String CACHE_INSTRUCTIONS_STATUS = "CACHE_INSTRUCTIONS_STATUS_";
    public static final String CACHE_YINSI_STATUS        = "CACHE_YINSI_STATUS_2";

    public static boolean getStatus(Activity activity, int key) {
        // The key is the prefix plus the int, so key 3 reads CACHE_INSTRUCTIONS_STATUS_3; a key
        // that was never set reads as true.
        return getBoolean(activity, CACHE_INSTRUCTIONS_STATUS + key, true);
    }

    public static void setStatus(Activity activity, int key, boolean value) {
        setBoolean(activity, CACHE_INSTRUCTIONS_STATUS + key, value);
    }

    /**
     * @return true-隐私政策弹窗还需要展示
     */
    public static boolean getYinsiStatus(Activity activity) {
        // Defaults to true, so the dialog counts as still pending until setYinsiStatus stores
        // false.
        return getBoolean(activity, CACHE_YINSI_STATUS, true);
    }

    public static void setYinsiStatus(Activity activity, boolean value) {
        setBoolean(activity, CACHE_YINSI_STATUS, value);
    }

}
