/*
 * Small String helpers: null-safe emptiness and equality tests, "{}" placeholder formatting, and
 * reading a string resource through the shared app context.
 */
package com.syvivel.common.utils;

import java.util.Objects;

public class StrUtils {

    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as not empty.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String str1, String str2) {
        // Two nulls count as equal.
        return Objects.equals(str1, str2);
    }

    public static boolean notEquals(String str1, String str2) {
        return !equals(str1, str2);
    }

    /**
     * Replaces each "{}" in order with the next argument, e.g. format("{}:{}", 1, "a") gives
     * "1:a". Placeholders without an argument stay "{}"; surplus arguments are ignored.
     */
    public static String format(String str, Object... args) {
        // A null pattern gives null; a null args array gives the pattern unchanged.
        if (str == null || args == null) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            int index = str.indexOf("{}", start);
            if (index < 0) {
                break;
            }
            // For "{}:{}" with 1: index 0, appends "" then "1", and start becomes 2.
            sb.append(str, start, index).append(arg);
            start = index + 2;
        }
        return sb.append(str.substring(start)).toString();
    }

    /**
     * 获取字符串资源
     */
    public static String get(int resId) {
        // SystemUtils.context must be set before this is called.
        return SystemUtils.context.getString(resId);
    }
}
