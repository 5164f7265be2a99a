/*
 * One equalizer band, set through the constructor and read back through getters; values are stored
 * exactly as given.
 */
package com.syvivel.tool.media.model.equalizer.entity.entity;

/**
 * 均衡器的一段：频率范围 minRange..maxRange（Hz），rate 为音量百分比（100 不变）
 */
public class EqualizerEntity {

    private int minRange;// 最低频率
    private int maxRange;// 最高频率
    private int rate = 100;// 音量百分比

    public EqualizerEntity(int minRange, int maxRange, int rate) {
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.rate = rate;
    }

    public int getMinRange() {
        return minRange;
    }

    public int getMaxRange() {
        return maxRange;
    }

    public int getRate() {
        return rate;
    }
}
