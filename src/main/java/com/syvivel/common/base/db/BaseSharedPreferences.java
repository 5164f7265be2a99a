/*
 * Static helpers that read and write strings and booleans in one private preferences file, opened
 * anew through the application context on each call; the setters write with apply, so a following
 * get in the process sees the value at once.
 */
package com.syvivel.common.base.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存: every subclass keeps its keys in the same preferences file.
 */
public class BaseSharedPreferences {

    /**
     * Shared by every caller, so keys must differ across the whole app.
     */
    private static final String NAME = "xy_cache";

    private static SharedPreferences get(Context context) {
        // The application context lets the helpers take any Context.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
