/*
 * Pairs an FFmpeg argument array with its total, matching the two values FFmpegHelper.runCmd
 * takes.
 */
package com.syvivel.ffmpeg.entity;

public class FFmpegCmdEntity {

    private String[] cmd;
    private int allTime;

    public FFmpegCmdEntity() {
    }

    /**
     * The array itself is stored, not a copy.
     */
    public FFmpegCmdEntity(String[] cmd, int allTime) {
        this.cmd = cmd;
        this.allTime = allTime;
    }

    public String[] getFfmpegCmd() {
        return cmd;
    }

    public void setFfmpegCmd(String[] cmd) {
        this.cmd = cmd;
    }

    public int getAllTime() {
        return allTime;
    }

    public void setAllTime(int allTime) {
        this.allTime = allTime;
    }
}
