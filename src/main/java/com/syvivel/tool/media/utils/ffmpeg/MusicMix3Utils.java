/*
 * Mixes several PCM files, each placed at its own start offset with optional fade-in and fade-out,
 * into one PCM file, with no progress reporting or format conversion. mixByPcm sizes the output
 * from the latest end of any input, walks it in blocks of DEFAULT_BUFFER_POOL_SIZE bytes, fills
 * one zero-initialised buffer per input with that input's bytes for the block, runs fadeIn and
 * fadeOut on slices near its edges, and sums the buffers with mixByBuff. isOverlap decides whether
 * a slice reaches a fade range. Samples are treated as 16-bit little-endian values throughout.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.tool.media.config.FormatConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 音乐混音
 */
public class MusicMix3Utils {

    /**
     * Bytes per mixing block (102400); each input gets a buffer this size for every block.
     */
    public static final int DEFAULT_BUFFER_POOL_SIZE = 1024 * 100;

    /**
     * Input description; millisecond times are turned into byte offsets with
     * FormatConfig.time2LenByDefault. mixByPcm reads path, the two fade durations and startTime,
     * but not dbValue.
     */
    public static class MixInfoEntity {
        public String path;
        public long fadeStartTime = 0L;//淡入时长(毫秒)
        public long fadeStopTime = 0L;//淡出时长(毫秒)
        public int dbValue = 100;//音量高低
        public long startTime = 0L;//开始时间(毫秒)

        public MixInfoEntity() {
        }

        public MixInfoEntity(String path, long fadeStartTime, long fadeStopTime, int dbValue, long startTime) {
            this.path = path;
            this.fadeStartTime = fadeStartTime;
            this.fadeStopTime = fadeStopTime;
            this.dbValue = dbValue;
            this.startTime = startTime;
        }
    }

    /**
     * Writes the mix to outputPath and returns only after closing every stream; an IOException
     * from opening or reading propagates to the caller. Example of sizing: inputs ending at bytes
     * 1000 and 1300 give totalLen 1300.
     */
    private static void mixByPcm(List<MixInfoEntity> inputList, String outputPath) throws IOException {
        long totalLen = 0;

        for (int i = 0; i < inputList.size(); i++) {
            long current = FormatConfig.time2LenByDefault(inputList.get(i).startTime);
            long max = new File(inputList.get(i).path).length();
            long end = current + max;
            if (end > totalLen) {
                totalLen = end;
            }
        }

        long totalTime = FormatConfig.len2TimeByDefault(totalLen);

        ALog.e("开始混音总时长{}毫秒,预计总大小：{}", totalTime, totalLen);

        InputStream[] sources = new InputStream[inputList.size()];

        for (int i = 0; i < inputList.size(); i++) {
            sources[i] = new FileInputStream(new File(inputList.get(i).path));
        }

        OutputStream outputStream = new FileOutputStream(outputPath);
        byte[][] mixByteBuff = new byte[inputList.size()][];

        for (long i = 0; i < totalLen; i += DEFAULT_BUFFER_POOL_SIZE) {

            ALog.e("执行分组处理，当前为第{}组，共计{}组", i / DEFAULT_BUFFER_POOL_SIZE, totalLen / DEFAULT_BUFFER_POOL_SIZE);

            // mixLen is the full block size except in the last block, which holds only the
            // remaining bytes.
            int mixLen = (int) (totalLen - i);

            if (mixLen > DEFAULT_BUFFER_POOL_SIZE) {
                mixLen = DEFAULT_BUFFER_POOL_SIZE;
            }

            for (int j = 0; j < inputList.size(); j++) {
                //申请空间。混音结果就放在每个mixByteBuff[j]里
                mixByteBuff[j] = new byte[DEFAULT_BUFFER_POOL_SIZE];
                // The buffer above is renewed per block, so inputs that are silent here still pass
                // zeros to mixByBuff.
                long audioStart = FormatConfig.time2LenByDefault(inputList.get(j).startTime);
                long audioEnd = audioStart + new File(inputList.get(j).path).length();

                // Inputs wholly before or after this block are skipped; an input starting exactly
                // at the block end still reaches a zero-length read.
                if (i >= audioEnd) {
                    continue;
                }

                if (i + mixLen < audioStart) {
                    continue;
                }

                int len = 0;

                //起始序号
                long startIndex = audioStart - i;
                long fileMaxLen = new File(inputList.get(j).path).length();

                // Input starting inside the block: it is written from startIndex, and at most
                // mixLen minus startIndex bytes fit. Example: block start 102400, audioStart
                // 150000 gives startIndex 47600 and len 54800.
                if (startIndex >= 0) {
                    len = (int) (mixLen - startIndex);
                    if (len > fileMaxLen) {
                        len = (int) fileMaxLen;
                    }
                } else {
                    // Input already playing: offsetNum bytes were consumed in earlier blocks, so
                    // len is what is left, capped at mixLen, and it is written from offset 0.
                    len = (int) (audioEnd - audioStart);
                    if (len > mixLen) {
                        len = mixLen;
                    }

                    long offsetNum = i - audioStart;

                    if (offsetNum + mixLen > fileMaxLen) {
                        len = (int) (fileMaxLen - offsetNum);
                    }

                    //和零比较，则代表0时对应的序号
                    startIndex = 0;
                }

                //创建每一个文件的读取暂存空间
                byte[] cache = new byte[len];
                //读取本次需要读取的长度
                int readLen = sources[j].read(cache);

                // No fades: copy straight into the block buffer.
                if (inputList.get(j).fadeStartTime <= 0 && inputList.get(j).fadeStopTime <= 0) {
                    //复制到混音缓存
                    ALog.e("写入序号为：{}", startIndex);
                    System.arraycopy(cache, 0, mixByteBuff[j], (int) startIndex, readLen);
                    continue;
                }

                // A zero fade length makes isOverlap match only at a single point, and the fade
                // methods then change nothing because their ranges are empty.
                int fadeInLen = (int) FormatConfig.time2LenByDefault(inputList.get(j).fadeStartTime);
                int fadeOutLen = (int) FormatConfig.time2LenByDefault(inputList.get(j).fadeStopTime);

                //1、判断是否有淡入效果
                if (isOverlap((int) i + (int) startIndex, (int) i + (int) startIndex + readLen, (int) audioStart, (int) audioStart + fadeInLen)) {
                    // fadeIn receives the absolute byte index of cache[0] so each sample's gain
                    // follows its place on the timeline.
                    ALog.e("淡入时间范围内");
                    //有在淡入时间范围内
                    cache = fadeIn((int) i + (int) startIndex, (int) audioStart, fadeInLen, cache);
                }
                //2、判断是否有淡出效果
                if (isOverlap((int) i + (int) startIndex, (int) i + (int) startIndex + readLen, (int) audioEnd - fadeOutLen, (int) audioEnd)) {
                    ALog.e("淡出时间范围内");
                    //有在淡出时间范围内
                    cache = fadeOut((int) i + (int) startIndex, (int) audioEnd, fadeOutLen, cache);
                }
                //复制到混音缓存
                System.arraycopy(cache, 0, mixByteBuff[j], (int) startIndex, readLen);
            }

            //然后调用混音
            byte[] mixBuffResult = mixByBuff(mixLen, mixByteBuff);

            //写入输出流
            outputStream.write(mixBuffResult);
        }

        //关闭输入流
        for (InputStream source : sources) {
            if (source != null) {
                source.close();
            }
        }

        // The output is flushed and closed after the last block.
        outputStream.flush();
        outputStream.close();
    }

    /**
     * 淡入效果
     *
     * @param index     当前字节的序号
     * @param fadeStart 淡入开始的序号
     * @param fadeLen   淡入区间长度
     * @param byteBuff  音频缓存
     */
    public static byte[] fadeIn(int index, int fadeStart, int fadeLen, byte[] byteBuff) {
        //循环buff中的字节个数
        for (int i = 0; i < byteBuff.length; i += 2) {
            // Gain rises linearly across [fadeStart, fadeStart + fadeLen), rounded to four
            // decimals; a sample 250 bytes into a 1000-byte fade is scaled by 0.25. byteBuff is
            // changed in place.
            int currentIndex = index + i;

            //1、判断index是否在区间范围内
            if (currentIndex >= fadeStart && currentIndex < (fadeStart + fadeLen)) {
                //2、获取真实倍率
                double float32 = (double) (currentIndex - fadeStart) / (double) fadeLen;
                //保留4位小数
                double dataFloat32 = DoubleUtils.round(float32, 4);
                // 位运算还原16位数据
                short depth16 = (short) ((((short) (byteBuff[i] & 0xff)) | (short) (byteBuff[i + 1] << 8)) * dataFloat32);
                //存在就进行修改
                byteBuff[i] = (byte) depth16;
                // Writes the scaled sample back low byte first.
                byteBuff[i + 1] = (byte) (depth16 >> 8);
            }
        }

        return byteBuff;
    }

    /**
     * 淡出效果
     *
     * @param index   当前字节的序号
     * @param fadeEnd 淡出结束的序号
     * @param fadeLen 淡出区间长度
     * @param buff    音频缓存
     */
    public static byte[] fadeOut(int index, int fadeEnd, int fadeLen, byte[] buff) {
        // Gain falls linearly from 1 toward 0 across [fadeEnd - fadeLen, fadeEnd); a sample 250
        // bytes before fadeEnd in a 1000-byte fade is scaled by 0.25.
        for (int i = 0; i < buff.length; i += 2) {
            int currentIndex = index + i;

            //1、判断index是否在区间范围内
            if (currentIndex >= fadeEnd - fadeLen && currentIndex < fadeEnd) {
                //处理index+1不能超出长度防止数组越界
                if (i + 1 >= buff.length) {
                    // An odd trailing byte is left unchanged.
                    continue;
                }
                //2、获取真实倍率
                double float32 = (double) (fadeEnd - currentIndex) / (double) fadeLen;
                //保留4位小数
                double dataFloat32 = DoubleUtils.round(float32, 4);
                // 位运算还原16位数据
                short depth16 = (short) ((((short) (buff[i] & 0xff)) | (short) (buff[i + 1] << 8)) * dataFloat32);
                //存在就进行修改
                buff[i] = (byte) depth16;
                buff[i + 1] = (byte) (depth16 >> 8);
            }
        }

        return buff;
    }

    /**
     * 混音处理
     *
     * @param mixLen 允许混音的长度
     * @param mixByteBuff  每一个音频文件对应的缓存数据
     * @return 混音结果
     */
    public static byte[] mixByBuff(int mixLen, byte[][] mixByteBuff) {
        // Each output sample is the clamped sum of all inputs' samples, each divided by 32768,
        // scaled back by Short.MAX_VALUE; 20000 plus 20000 clamps to 32767.
        byte[] mixBuffResult = new byte[mixLen];
        //每次处理16位（2字节）
        for (int j = 0; j < mixLen; j += 2) {
            float mixVal = 0.0f;
            //混音多个音频
            for (byte[] bytes : mixByteBuff) {
                //位运算还原16位数据，并将值转换成-1到1之间的float值
                mixVal += (float) ((bytes[j] & 0xFF)
                        | (bytes[j + 1] << 8)) / 32768.0F;
            }
            //如果越界的话
            if (mixVal < -1.0f) {
                mixVal = -1.0f;
            } else if (mixVal > 1.0f) {
                mixVal = 1.0f;
            }
            //值乘以16位最大值，还原为16位数据
            int res = (int) (mixVal * Short.MAX_VALUE);
            //分隔保存到mix_buff
            mixBuffResult[j] = (byte) res;
            mixBuffResult[j + 1] = (byte) (res >> 8);
        }

        return mixBuffResult;
    }

    /**
     * 判断两个字节区间是否有重叠
     *
     * @param intervalStart1 区间1起始字节
     * @param intervalEnd1   区间1结束字节
     * @param intervalStart2 区间2起始字节
     * @param intervalEnd2   区间2结束字节
     * @return 是否重叠
     */
    public static boolean isOverlap(int intervalStart1, int intervalEnd1, int intervalStart2, int intervalEnd2) {
        // 检查区间是否有重叠
        if (intervalStart1 <= intervalStart2 && intervalStart2 <= intervalEnd1) {
            // Closed ranges: touching at an endpoint counts as overlap, so [0, 10] and [10, 20]
            // return true.
            return true; // 起始位置位于区间内
        } else if (intervalStart1 <= intervalEnd2 && intervalEnd2 <= intervalEnd1) {
            return true; // 结束位置位于区间内
        } else if (intervalStart2 <= intervalStart1 && intervalStart1 <= intervalEnd2) {
            return true; // 起始位置位于区间内
        } else if (intervalStart2 <= intervalEnd1 && intervalEnd1 <= intervalEnd2) {
            return true; // 结束位置位于区间内
        } else {
            return false; // 区间之间没有重叠
        }
    }

}
