/*
 * Data holder for one video file. It is built either empty and filled through setters, or in one
 * step through the five-argument constructor. resolution can be written but has no getter here.
 */
package com.syvivel.masterofformat.core.entity;

/**
 * 视频信息
 */
public class VideoEntity {

    private String path;        // 路径
    private String name;        // 文件名
    private String resolution;  // 分辨率，如 1280x720
    private long size;          // 大小（字节）
    private long duration;      // 时长（毫秒）

    public VideoEntity() {
    }

    /**
     * Arguments follow the field order: path, name, resolution, size in bytes, duration in
     * milliseconds.
     */
    public VideoEntity(String path, String name, String resolution, long size, long duration) {
        this.path = path;
        this.name = name;
        this.resolution = resolution;
        this.size = size;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
