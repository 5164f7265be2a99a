/*
 * Record of one separation job: an id, the resulting audio as a MusicEntity, and a creation time
 * held in an int. Of these, only uid can be read back here.
 */
package com.syvivel.masterofformat.core.http.entity;

import com.syvivel.masterofformat.core.entity.MusicEntity;

/**
 * 分离记录
 */
public class AppSeparateEntity {

    private String uid;
    private MusicEntity musicEntity;
    private int createTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMusicEntity(MusicEntity musicEntity) {
        this.musicEntity = musicEntity;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }
}
