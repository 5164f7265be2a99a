/*
 * Record built in one constructor call by MediaUtils.initVideo, with resolution as width and
 * height joined by an x; no setter exists, so the values never change after construction.
 */
package com.syvivel.tool.media.entity;

/**
 * 视频信息（时长单位毫秒，大小单位字节，分辨率如 1280x720）
 */
public class VideoEntity {

    private String path;// 路径
    private String name;// 名称
    private String resolution;// 分辨率
    private long size;// 大小
    private long duration;// 时长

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

    public long getDuration() {
        return duration;
    }
}
