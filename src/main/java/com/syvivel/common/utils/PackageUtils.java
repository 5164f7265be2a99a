/*
 * Reads the running app's versionName from the package manager.
 */
package com.syvivel.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * 当前应用的版本名 (versionName), null when it cannot be read.
     */
    public static String getPackageVersion(Context context) {
        try {
            // Flags 0 ask for basic package info only, which includes the versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
