/*
 * Plain holder that MediaUtils.initMusic fills from a file: name, path, parent folder, duration
 * from media metadata, and file length. CustomDurationUtils reads getTime and getPath to decide on
 * looping and to name the ffmpeg input.
 */
package com.syvivel.tool.media.entity;

/**
 * 音乐信息（时长单位毫秒，大小单位字节）
 */
public class MusicEntity {

    private String name;// 名称
    private String path;// 路径
    private String parentPath;// 所在文件夹
    private int time;// 时长(毫秒)
    private long size;// 大小(字节)

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
