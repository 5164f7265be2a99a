package com.syvivel.tool.media.utils.ffmpeg;

/**
 * 音频频率探测类
 */
public class MusicFrequencyDetectionUtils {
}
