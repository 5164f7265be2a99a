package com.syvivel.masterofformat.core.cache;

import android.app.Activity;

import com.syvivel.common.base.db.BaseSharedPreferences;

import lsdcc.Loader;
import lsdcc.hidden.Hidden0;

/**
 * Instruction and privacy flags; the accessor bodies are native and are bound in the static block.
 */
public class InstructionsCache extends BaseSharedPreferences {

    static {
        // Must run before any native method here is called, or the call fails to link.
        Loader.registerNativesForClass(1, InstructionsCache.class);
        Hidden0.special_clinit_1_50(InstructionsCache.class);
    }

    /**
     * Used as a prefix, so each int key gets its own flag.
     */
    public static final String CACHE_INSTRUCTIONS_STATUS = "CACHE_INSTRUCTIONS_STATUS_";
    public static final String CACHE_YINSI_STATUS        = "CACHE_YINSI_STATUS_2";

    public native static boolean getStatus(Activity activity, int key);
    public native static void setStatus(Activity activity, int key, boolean value);

    public native static boolean getYinsiStatus(Activity activity);
    public native static void setYinsiStatus(Activity activity, boolean value);

}
