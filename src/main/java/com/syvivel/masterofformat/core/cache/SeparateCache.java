/*
 * Persists the list of AppSeparateEntity records as a single Gson JSON string. Every add, update
 * and remove loads the full list, changes it in memory and writes the whole list back. New records
 * created from a MusicEntity get a random UUID as uid and are put at the front of the list.
 */
package com.syvivel.masterofformat.core.cache;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvivel.common.base.db.BaseSharedPreferences;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.core.http.entity.AppSeparateEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SeparateCache extends BaseSharedPreferences {

    private static final String CACHE_SEPARATE_LIST = "CACHE_SEPARATE_LIST";

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public static void setList(Activity activity, List<AppSeparateEntity> list) {
        setString(activity, CACHE_SEPARATE_LIST, new Gson().toJson(list));
    }

    public static List<AppSeparateEntity> getList(Activity activity) {
        String listStr = getString(activity, CACHE_SEPARATE_LIST, "");
        List<AppSeparateEntity> list = new Gson().fromJson(listStr, new TypeToken<List<AppSeparateEntity>>() {}.getType());
        // Nothing stored, or an empty string, yields an empty list.
        if(list  == null) { list = new ArrayList<>(); }
        return list;
    }

    public static void add(Activity activity, MusicEntity musicEntity) {
        AppSeparateEntity separateEntity = new AppSeparateEntity();
        // The uid is the value that update and remove match on.
        separateEntity.setUid(UUID.randomUUID().toString());
        separateEntity.setMusicEntity(musicEntity);
        separateEntity.setCreateTime(DateUtil.getTimeForInt());
        add(activity, separateEntity);
    }
    public static void add(Activity activity, AppSeparateEntity separateEntity) {
        if(separateEntity == null) { return; }
        List<AppSeparateEntity> list = getList(activity);
        // Inserting at index 0 keeps the newest entries first.
        list.add(0, separateEntity);
        setList(activity, list);
    }
    public static void update(Activity activity, AppSeparateEntity separateEntity) {
        if(separateEntity == null) { return; }
        List<AppSeparateEntity> list = getList(activity);
        for(int i = 0; i < list.size(); i++) {
            // Every entry with the same uid is replaced. If none matches, the list is written back
            // unchanged, so update never inserts.
            if(list.get(i).getUid().equals(separateEntity.getUid())) {
                list.set(i, separateEntity);
            }
        }
        setList(activity, list);
    }
    public static void remove(Activity activity, String uid) {
        if(uid == null) { return; }
        List<AppSeparateEntity> list = getList(activity);
        // Walks backwards so that removing an element does not shift entries still to be checked;
        // all entries with this uid are removed.
        for(int i = list.size() - 1; i >= 0; i--) {
            if(list.get(i).getUid().equals(uid)) {
                list.remove(i);
            }
        }
        setList(activity, list);
    }

}
