/*
 * Data holder for one audio file: its name without extension, full path, containing folder,
 * duration in milliseconds, size in bytes and the initial letter of its name. It is filled through
 * setters, and pathName has no getter here.
 */
package com.syvivel.masterofformat.core.entity;

/**
 * 音频信息
 */
public class MusicEntity {

    private String name;        // 名称（不含后缀）
    private String path;        // 路径
    private String pathName;    // 所在文件夹
    private int time;           // 时长（毫秒）
    private long size;          // 大小（字节）
    private char pinyin;        // 名称首字母

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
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

    public char getPinyin() {
        return pinyin;
    }

    public void setPinyin(char pinyin) {
        this.pinyin = pinyin;
    }
}
