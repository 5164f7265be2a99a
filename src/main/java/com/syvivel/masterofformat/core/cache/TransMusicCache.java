/*
 * Keeps the music conversion list and the last chosen audio settings in shared preferences, using
 * the app-wide SystemUtils.context so callers need no Activity. The list is stored as one Gson
 * JSON string. The format, rate, bit and tract values are plain strings, and each read returns a
 * fixed default until a value has been stored.
 */
package com.syvivel.masterofformat.core.cache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.masterofformat.core.entity.MusicEntity;

import java.util.ArrayList;
import java.util.List;

public class TransMusicCache extends BaseSharedPreferences {

    private static final String CACHE_MUSIC_LIST = "CACHE_MUSIC_LIST";

    private static final String CACHE_SELECT_MUSIC_FORMAT = "CACHE_SELECT_MUSIC_FORMAT";
    private static final String CACHE_SELECT_MUSIC_RATE   = "CACHE_SELECT_MUSIC_RATE";
    private static final String CACHE_SELECT_MUSIC_BIT    = "CACHE_SELECT_MUSIC_BIT";

    private static final String CACHE_SELECT_MUSIC_TRACT = "CACHE_SELECT_MUSIC_TRACT";

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static List<MusicEntity> getTransMusicList() {
        String listStr = getString(SystemUtils.context, CACHE_MUSIC_LIST, "");
        List<MusicEntity> list = new Gson().fromJson(listStr, new TypeToken<List<MusicEntity>>() {}.getType());
        // Missing or empty JSON gives an empty list, never null.
        if(list == null) { list = new ArrayList<>(); }
        return list;
    }

    public static void setTransMusicList(List<MusicEntity> list) {
        // The whole stored list is replaced on each call.
        setString(SystemUtils.context, CACHE_MUSIC_LIST, new Gson().toJson(list));
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static String getSelectFormat() {
        // Returns "mp3" until setSelectFormat has stored a value.
        return getString(SystemUtils.context, CACHE_SELECT_MUSIC_FORMAT, "mp3");
    }

    public static void setSelectFormat(String format) {
        setString(SystemUtils.context, CACHE_SELECT_MUSIC_FORMAT, format);
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static String getSelectRate() {
        // Kept as text, so the default "44100" comes back as a String, not a number.
        return getString(SystemUtils.context, CACHE_SELECT_MUSIC_RATE, "44100");
    }

    public static void setSelectRate(String rate) {
        setString(SystemUtils.context, CACHE_SELECT_MUSIC_RATE, rate);
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static String getSelectBit() {
        // The default "320" is text too, like the rate.
        return getString(SystemUtils.context, CACHE_SELECT_MUSIC_BIT, "320");
    }

    public static void setSelectBit(String bit) {
        setString(SystemUtils.context, CACHE_SELECT_MUSIC_BIT, bit);
    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static void setComposeTract(String channel) {
        // The value is stored exactly as passed; nothing checks it against a list of choices.
        setString(SystemUtils.context, CACHE_SELECT_MUSIC_TRACT, channel);
    }

    public static String getComposeTract() {
        // Until setComposeTract is called, this returns the fixed default string.
        return getString(SystemUtils.context, CACHE_SELECT_MUSIC_TRACT, "不变");
    }

}
