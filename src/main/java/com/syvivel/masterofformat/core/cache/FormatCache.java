/*
 * Stores the music and video format lists in shared preferences and seeds each one from
 * FormatConfig the first time it is read. Both halves follow the same pattern: read the JSON, fall
 * back to the defaults when the value is missing or empty, and persist those defaults so that
 * later reads come from preferences.
 */
package com.syvivel.masterofformat.core.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.tool.media.config.FormatConfig;

import java.util.List;

public class FormatCache extends BaseSharedPreferences {

    private static final String CACHE_FORMAT_LIST_MUSIC = "CACHE_FORMAT_LIST_MUSIC";
    private static final String CACHE_FORMAT_LIST_VIDEO = "CACHE_FORMAT_LIST_VIDEO";

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static List<String> getMusicFormatList(Context context) {
        String listStr = getString(context, CACHE_FORMAT_LIST_MUSIC, "");
        List<String> list = new Gson().fromJson(listStr, new TypeToken<List<String>>() {}.getType());
        // An empty saved list counts as missing too, so saving an empty list just brings back the
        // defaults on the next read.
        if(list == null || list.size() <= 0) {
            list = FormatConfig.getMusicFormatList();
            // Once the defaults are persisted, later reads return this stored copy instead of
            // asking FormatConfig again.
            setMusicFormatList(context, list);
        }
        return list;
    }

    public static void setMusicFormatList(Context context, List<String> list) {
        // A null list is ignored and the previous value is kept.
        if(list != null) {
            setString(context, CACHE_FORMAT_LIST_MUSIC, new Gson().toJson(list));
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static List<String> getVideoFormatList(Context context) {
        String listStr = getString(context, CACHE_FORMAT_LIST_VIDEO, "");
        List<String> list = new Gson().fromJson(listStr, new TypeToken<List<String>>() {}.getType());
        // Same rule as for music: null or empty falls back to FormatConfig and is stored.
        if(list == null || list.size() <= 0) {
            list = FormatConfig.getVideoFormatList();
            setVideoFormatList(context, list);
        }
        return list;
    }

    public static void setVideoFormatList(Context context, List<String> list) {
        if(list != null) {
            setString(context, CACHE_FORMAT_LIST_VIDEO, new Gson().toJson(list));
        }
    }


}
