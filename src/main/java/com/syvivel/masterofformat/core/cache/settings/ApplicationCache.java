/*
 * Keeps one app-wide flag in shared preferences: whether the privacy policy has been agreed to.
 * Nothing here clears it once it is set, and it reads as false until then.
 */
package com.syvivel.masterofformat.core.cache.settings;

import android.app.Activity;
import android.content.Context;

import com.syvivel.common.base.db.BaseSharedPreferences;

/**
 * App-wide settings: whether the user has agreed to the privacy policy.
 */
public class ApplicationCache extends BaseSharedPreferences {

    private static final String CACHE_AGREE_POLICY = "CACHE_AGREE_POLICY";

    public static void setAgreePolicy(Activity activity) {
        setBoolean(activity, CACHE_AGREE_POLICY, true);
    }

    public static boolean isAgreePolicy(Context context) {
        return getBoolean(context, CACHE_AGREE_POLICY, false);
    }
}
