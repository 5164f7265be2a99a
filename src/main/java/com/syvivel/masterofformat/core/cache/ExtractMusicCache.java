/*
 * Keeps the VideoEntity list for music extraction as one Gson JSON string in shared preferences;
 * each write replaces the whole list.
 */
package com.syvivel.masterofformat.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.masterofformat.core.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;

public class ExtractMusicCache extends BaseSharedPreferences {

    private static final String CACHE_EXTRACT_MUSIC_LIST = "CACHE_EXTRACT_MUSIC_LIST";

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static List<VideoEntity> getExtractMusicList(Activity activity) {
        String listStr = getString(activity, CACHE_EXTRACT_MUSIC_LIST, "");
        List<VideoEntity> list = new Gson().fromJson(listStr, new TypeToken<List<VideoEntity>>() {}.getType());
        // An empty stored string makes Gson return null, so a fresh install gets an empty mutable
        // list rather than null.
        if(list == null) { list = new ArrayList<>(); }
        return list;
    }

    public static void setExtractMusicList(Activity activity, List<VideoEntity> list) {
        setString(activity, CACHE_EXTRACT_MUSIC_LIST, new Gson().toJson(list));
    }

}
