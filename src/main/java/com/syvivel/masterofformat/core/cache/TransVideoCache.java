/*
 * Keeps the video conversion list and the last chosen video settings in shared preferences,
 * reading through whichever Activity is passed in. The list is a single Gson JSON string, and
 * format, resolving, FPS and definition are strings. Resolving and FPS default to "0", and the
 * definition defaults to the first entry of FormatConfig.getDefinition().
 */
package com.syvivel.masterofformat.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.tool.media.config.FormatConfig;

import java.util.ArrayList;
import java.util.List;

public class TransVideoCache extends BaseSharedPreferences {

    private static final String CACHE_VIDEO_LIST = "CACHE_VIDEO_LIST";

    private static final String CACHE_SELECT_VIDEO_FORMAT       = "CACHE_SELECT_VIDEO_FORMAT";
    private static final String CACHE_SELECT_VIDEO_RESOLVING = "CACHE_SELECT_VIDEO_RESOLVING";
    private static final String CACHE_SELECT_VIDEO_FPS       = "CACHE_SELECT_VIDEO_FPS";
    private static final String CACHE_SELECT_VIDEO_DEFINITION = "CACHE_SELECT_VIDEO_DEFINITION";

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static List<VideoEntity> getTransVideoList(Activity activity) {
        String listStr = getString(activity, CACHE_VIDEO_LIST, "");
        List<VideoEntity> list = new Gson().fromJson(listStr, new TypeToken<List<VideoEntity>>() {}.getType());
        // Missing or empty JSON yields an empty list, never null.
        if(list == null) { list = new ArrayList<>(); }
        return list;
    }

    public static void setTransVideoList(Activity activity, List<VideoEntity> list) {
        // Each call overwrites the stored list as a whole.
        setString(activity, CACHE_VIDEO_LIST, new Gson().toJson(list));
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static String getSelectFormat(Activity activity) {
        // Returns "mp4" until a format has been stored.
        return getString(activity, CACHE_SELECT_VIDEO_FORMAT, "mp4");
    }

    public static void setSelectFormat(Activity activity, String format) {
        setString(activity, CACHE_SELECT_VIDEO_FORMAT, format);
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static String getSelectResolving(Activity activity) {
        // Defaults to "0" until a value is stored; the string is saved and returned as given.
        return getString(activity, CACHE_SELECT_VIDEO_RESOLVING, "0");
    }

    public static void setSelectResolving(Activity activity, String resolving) {
        setString(activity, CACHE_SELECT_VIDEO_RESOLVING, resolving);
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static String getSelectFPS(Activity activity) {
        // Like resolving, this defaults to "0" and is kept as text.
        return getString(activity, CACHE_SELECT_VIDEO_FPS, "0");
    }

    public static void setSelectFPS(Activity activity, String fps) {
        setString(activity, CACHE_SELECT_VIDEO_FPS, fps);
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static String getDefinition(Activity activity) {
        // The default is worked out on every call, before the lookup, so
        // FormatConfig.getDefinition() must be non-empty even when a value is already stored.
        return getString(activity, CACHE_SELECT_VIDEO_DEFINITION, FormatConfig.getDefinition().get(0));
    }
    public static void setDefinition(Activity activity, String definition) {
        setString(activity, CACHE_SELECT_VIDEO_DEFINITION, definition);
    }

}
