package com.syvivel.common.base.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 判断手机系统 (MIUI / Flyme)
 */
public class OSUtils {

    public static boolean isMiui() {
        // MIUI sets ro.miui.ui.version.name, e.g. "V12"; other systems leave it empty.
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        // The check ignores case, so "Flyme" and "FLYME" both match.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * SystemProperties is a hidden class, so it is read via reflection; any failure gives null.
     */
    private static String getProp(String key) {
        try {
            // A missing class or method lands in the catch and gives null, so isMiui is false.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            // The method is static, so invoke gets null as its receiver.
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
