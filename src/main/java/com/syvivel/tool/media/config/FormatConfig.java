/*
 * Holds the option lists offered for audio, video and image settings, plus conversions between
 * milliseconds and raw sample bytes. Each getter builds and returns a new ArrayList, so callers
 * may change their copy without affecting others. The conversions assume 48000 Hz, 2 bytes per
 * sample and 2 channels, which is 192 bytes per millisecond.
 */
package com.syvivel.tool.media.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 格式配置
 */
public class FormatConfig {

	/**
	 * Bit depth in bits. DEFAULT_BYTES_PER_SAMPLE is the same depth expressed in bytes, and that byte value
	 * is what the conversions use.
	 */
	public static final int DEFAULT_BIT_SIZE = 16;  //默认位深

	public static final int DEFAULT_MILLISECOND_CONVERT = 1000; //毫秒转换率
	public static final int DEFAULT_SECOND_CONVERT = 60; //秒转换率

	public static final int DEFAULT_CHANNEL_NUM = 2;  //默认通道数量
	/**
	 * Matches the last entry of getMusicBit.
	 */
	public static final int DEFAULT_BIT_RATE = 320; //比特率
	/**
	 * Matches one of the entries in getMusicRate and is the rate both conversions use.
	 */
	public static final int DEFAULT_SAMPLING_RATE = 48000;  //默认采样率
	public static final int DEFAULT_BYTES_PER_SAMPLE = 2;  //默认每个采样点的字节数

	/**
	 * 获得音频格式
	 * @return
	 */
	public static List<String> getMusicFormatList() {
		// The order here is the order in which callers receive the formats, so index-based lookups
		// depend on it.
		List<String> list = new ArrayList<>();
		list.add("mp3");
		list.add("flac");
		list.add("aac");
		list.add("amr");
		list.add("wav");
		list.add("m4a");
		list.add("wma");
		list.add("ogg");
		return list;
	}

	/**
	 * 获取音频采样率
	 * @return
	 */
	public static List<String> getMusicRate() {
		List<String> list = new ArrayList<>();
		list.add("0");
		list.add("8000");
		list.add("12000");
		list.add("16000");
		list.add("22050");
		list.add("24000");
		list.add("32000");
		list.add("44100");
		list.add("48000");
		list.add("64000");
		list.add("96000");
		return list;
	}

	/**
	 * 获取音频比特率
	 * @return
	 */
	public static List<String> getMusicBit() {
		List<String> list = new ArrayList<>();
		list.add("0");
		list.add("32");
		list.add("96");
		list.add("128");
		list.add("160");
		list.add("192");
		list.add("224");
		list.add("320");
		return list;
	}

	/**
	 * 获取视频格式
	 * @return
	 */
	public static List<String> getVideoFormatList() {
		List<String> list = new ArrayList<>();
		list.add("mp4");
		list.add("3gp");
		list.add("rmvb");
		list.add("avi");
		list.add("mov");
		list.add("flv");
		return list;
	}

	public static List<String> getImageFormatList() {
		List<String> list = new ArrayList<>();
		list.add("jpg");
		list.add("png");
		list.add("jpeg");
		list.add("gif");
		return list;
	}

	/**
	 * 视频清晰度
	 * @return
	 */
	public static List<String> getDefinition() {
		List<String> list = new ArrayList<>();
		list.add("超清");
		list.add("高清");
		list.add("标清");
		list.add("普通");
		list.add("低清");
		list.add("极差");
		return list;
	}

	/**
	 * 视频分辨率
	 * @return
	 */
	public static List<String> getVideoResolving() {
		List<String> list = new ArrayList<>();
		// Sizes are written as width x height, each in both orientations.
		list.add("320x240");
		list.add("240x320");
		list.add("640x480");
		list.add("480x640");
		list.add("480x720");
		list.add("720x480");
		list.add("800x600");
		list.add("600x800");
		list.add("1024x576");
		list.add("576x1024");
		list.add("1280x720");
		list.add("720x1280");
		list.add("1920x1080");
		list.add("1080x1920");
		return list;
	}

	/**
	 * 视频帧率
	 * @return
	 */
	public static List<String> getVideoFPS() {
		List<String> list = new ArrayList<>();
		list.add("0");
		list.add("24");
		list.add("30");
		list.add("32");
		list.add("40");
		list.add("50");
		list.add("60");
		return list;
	}

	/**
	 * 获取加密后缀
	 * @return
	 */
	public static List<String> getNotMusicFormatList() {
		List<String> list = new ArrayList<>();
		list.add("kgm");
		list.add("kgma");
		list.add("qmc");
		list.add("qmcogg");
		list.add("qmc0");
		list.add("qmc1");
		list.add("qmc2");
		list.add("qmc3");
		list.add("qmc4");
		list.add("qmc5");
		list.add("qmc6");
		list.add("qmcflac");
		list.add("mflac0");
		list.add("mflac1");
		list.add("mflac2");
		list.add("mgg1");
		list.add("mgg2");
		list.add("mgg3");
		list.add("ncm");
		list.add("xm");
		list.add("mg3d");
		list.add("kwm");
		list.add("tm0");
		list.add("tm1");
		list.add("tm2");
		list.add("tm3");
		list.add("tm6");
		list.add("bkcmp3");
		list.add("bkcmp3");
		list.add("bkcflac");
		list.add("tkm");
		return list;
	}

	public static long time2LenByDefault(long time) {
		// Because 48000 is a multiple of 1000, the division never truncates here. For example, 10
		// ms gives 10 × 48000 / 1000 = 480, then × 2 × 2 = 1920 bytes.
		return time * DEFAULT_SAMPLING_RATE / DEFAULT_MILLISECOND_CONVERT * DEFAULT_BYTES_PER_SAMPLE * DEFAULT_CHANNEL_NUM;
	}

	public static long len2TimeByDefault(long lengthByte) {
		// Multiplying before dividing keeps short lengths exact. 1920 bytes give 10 ms, and
		// 200000 bytes give 1041 ms.
		return lengthByte * DEFAULT_MILLISECOND_CONVERT / DEFAULT_SAMPLING_RATE / DEFAULT_BYTES_PER_SAMPLE / DEFAULT_CHANNEL_NUM;
	}

}
