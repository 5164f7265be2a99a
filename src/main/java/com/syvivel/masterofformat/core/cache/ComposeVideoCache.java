/*
 * Holds the music and the video picked for a compose job, plus a save flag, in shared preferences.
 * Each entity is stored as Gson JSON under its own key and deserialized on read.
 */
package com.syvivel.masterofformat.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.core.entity.VideoEntity;

public class ComposeVideoCache extends BaseSharedPreferences {

    private static final String CACHE_COMPOSE_MUSIC       = "CACHE_COMPOSE_MUSIC";
    private static final String CACHE_COMPOSE_VIDEO       = "CACHE_COMPOSE_VIDEO";
    private static final String CACHE_COMPOSE_SAVE_STATUS = "CACHE_COMPOSE_SAVE_STATUS";

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static void setMusic(Activity activity, MusicEntity musicEntity) {
        setString(activity, CACHE_COMPOSE_MUSIC, new Gson().toJson(musicEntity));
    }

    public static void setVideo(Activity activity, VideoEntity videoEntity) {
        setString(activity, CACHE_COMPOSE_VIDEO, new Gson().toJson(videoEntity));
    }

    public static MusicEntity getMusic(Activity activity) {
        String musicStr = getString(activity, CACHE_COMPOSE_MUSIC, null);
        // When nothing is stored, Gson gets a null string and returns null, so callers must handle
        // a null MusicEntity.
        return new Gson().fromJson(musicStr, MusicEntity.class);
    }

    public static VideoEntity getVideo(Activity activity) {
        String videoStr = getString(activity, CACHE_COMPOSE_VIDEO, null);
        // As with getMusic, this is null until setVideo has been called.
        return new Gson().fromJson(videoStr, VideoEntity.class);
    }

    public static void setStatus(Activity activity, boolean status) {
        setBoolean(activity, CACHE_COMPOSE_SAVE_STATUS, status);
    }
    public static boolean getStatus(Activity activity) {
        // False until setStatus has stored a value.
        return getBoolean(activity, CACHE_COMPOSE_SAVE_STATUS, false);
    }
}
