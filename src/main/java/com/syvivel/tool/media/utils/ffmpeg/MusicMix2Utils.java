/*
 * Mixes several audio files into one output file, each placed at its own start offset with
 * optional fade-in, fade-out and volume. The list-based mix checks every input, converts each one
 * to PCM in a cache folder through MusicFormatUtils, then hands the PCM paths to mixByPcmMain.
 * mixByPcmMain runs mixByPcm inside an XyObservable task, wraps the mixed PCM as WAV with
 * PcmToWavUtils and converts that WAV into the output path. mixByPcm walks the timeline in
 * fixed-size byte blocks, applies fadeIn and fadeOut to each input's slice, and sums the slices
 * with mixByBuff. Progress from each stage is mapped onto a scale five times that stage's own
 * total, and errors are forwarded to the caller's listener.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.PcmToWavUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 音乐混音V2版本
 */
public class MusicMix2Utils {

    /**
     * Block size in bytes (102400) for one pass of mixByPcm; each input gets a fresh zero-filled
     * buffer of this size per block, so an input with no data in a block adds silence to it.
     */
    public static final int DEFAULT_BUFFER_POOL_SIZE = 1024 * 100;

    /**
     * One input of a mix: the file path plus timing and volume settings. Times are milliseconds
     * and are turned into byte offsets with FormatConfig.time2LenByDefault before mixing.
     */
    public static class MixInfoEntity {
        public String path;
        public long fadeStartTime = 0L;//淡入时长(毫秒)
        public long fadeStopTime = 0L;//淡出时长(毫秒)
        /**
         * dbValue is passed to the PCM conversion in mix; mixByPcm does not read it.
         */
        public int dbValue = 100;//音量高低
        /**
         * Offset of this input on the output timeline; zero puts it at the very start.
         */
        public long startTime = 0L;//开始时间(毫秒)

        public MixInfoEntity() {
        }

        /**
         * mix builds these with a PCM cache path in place of the source path, keeping the other
         * four values from the source entry.
         */
        public MixInfoEntity(String path, long fadeStartTime, long fadeStopTime, int dbValue, long startTime) {
            this.path = path;
            this.fadeStartTime = fadeStartTime;
            this.fadeStopTime = fadeStopTime;
            this.dbValue = dbValue;
            this.startTime = startTime;
        }
    }

    /**
     * 音频混音
     *
     * @param act
     * @param inputList
     * @param outputPath
     * @param cacheFolder
     * @param listener
     */
    public static void mix(Activity act, List<MixInfoEntity> inputList, String outputPath, String cacheFolder, OnStringListener listener) {
        //进度弹窗
        ProgressPopup popup = new ProgressPopup(act);
        // Shows a progress popup, runs the list-based mix and closes the popup on every outcome:
        // finish passes outputPath to listener, error shows a toast with the message, cancel only
        // closes the popup.
        popup.show();
        mix(inputList, outputPath, cacheFolder, new OnFFmpegRunListener() {
            @Override
            public void progress(int progress, int allProgress) {
                popup.setPercent(progress, allProgress);
            }

            @Override
            public void onFinish() {
                popup.dismiss();
                listener.callback(outputPath);
            }

            @Override
            public void onCancel() {
                popup.dismiss();
            }

            @Override
            public void onError(String msg) {
                popup.dismiss();
                ToastUtils.showToast(act, StrUtils.format("混音失败：{}", msg));
            }
        });
    }

    /**
     * 音频混音
     *
     * @param inputList
     * @param outputPath
     * @param cacheFolder
     * @param onFFmpegRunListener
     */
    public static void mix(List<MixInfoEntity> inputList, String outputPath, String cacheFolder, OnFFmpegRunListener onFFmpegRunListener) {
        //转为MusicEntity
        List<MusicEntity> musicList = new ArrayList<>();
        //每个pcm文件的路径
        List<String> pcmList = new ArrayList<>();
        //db值列表
        List<Integer> dbValueList = new ArrayList<>();

        // Checks every input before converting anything, so one missing or empty file ends the
        // call with onError and no PCM conversion starts. Because musicList, pcmList and
        // dbValueList are filled in the same loop, index i refers to the same input in all three
        // and in inputList.
        for (MixInfoEntity info : inputList) {
            //处理不存在、为空的情况
            if (MyFileUtils.isNotFile(info.path) || new File(info.path).length() <= 0) {
                ALog.e("混音失败，文件（{}）不存在", info.path);
                onFFmpegRunListener.onError(StrUtils.format("混音失败，文件（{}）不存在", info.path));
                return;
            }
            //1、转换为媒体信息
            MusicEntity entity = MediaUtils.initMusic(info.path);
            musicList.add(entity);
            //2、生成每个文件的缓存文件路径
            String uuid = UUID.randomUUID().toString();
            // Each PCM cache file gets a random UUID name inside cacheFolder, so two inputs with
            // the same source path still get separate files.
            String pcmPath = StrUtils.format("{}{}{}.pcm", cacheFolder, File.separator, uuid);
            pcmList.add(pcmPath);
            //3、记录db值
            dbValueList.add(info.dbValue);
        }
        //1、转pcm格式并带上db值
        MusicFormatUtils.toPcmOfList(musicList, pcmList, dbValueList, FormatConfig.DEFAULT_BIT_RATE, FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, new OnFFmpegRunListener() {
            @Override
            public void progress(int progress, int allProgress) {
                // PCM conversion is the first fifth of the overall scale: with allProgress 10 and
                // progress 3 the caller sees 3 of 50, about 6 percent.
                onFFmpegRunListener.progress(progress, allProgress * 5);
            }

            @Override
            public void onFinish() {
                //2、开始混音
                List<MixInfoEntity> mixList = new ArrayList<>();
                for (int i = 0; i < inputList.size(); i++) {
                    // Pairs each PCM path with the timing and volume of the input at the same
                    // index, which holds because pcmList was built in inputList order.
                    mixList.add(new MixInfoEntity(pcmList.get(i), inputList.get(i).fadeStartTime, inputList.get(i).fadeStopTime, inputList.get(i).dbValue, inputList.get(i).startTime));
                }
                mixByPcmMain(mixList, outputPath, cacheFolder, new OnFFmpegRunListener() {
                    @Override
                    public void progress(int progress, int allProgress) {
                        ALog.e("混音进度：{}/{}", progress, allProgress);
                        // Maps the mixing stage onto the remaining four fifths: with allProgress
                        // 10, progress 0 gives 10 of 50 (20 percent) and progress 10 gives 50 of
                        // 50. The values arriving here are already rescaled by mixByPcmMain, so
                        // the two mappings stack.
                        onFFmpegRunListener.progress(progress * 4 + allProgress, allProgress * 5);
                    }

                    @Override
                    public void onFinish() {
                        //3、结束
                        onFFmpegRunListener.onFinish();
                    }

                    @Override
                    public void onCancel() {
                        onFFmpegRunListener.onCancel();
                    }

                    @Override
                    public void onError(String msg) {
                        onFFmpegRunListener.onError(msg);
                    }
                });
            }

            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String msg) {
                onFFmpegRunListener.onError(msg);
            }
        });
    }

    /**
     * pcm音频混音
     *
     * @param inputList
     * @param outputPath
     * @param cacheFolder
     * @param onFFmpegRunListener
     */
    public static void mixByPcmMain(List<MixInfoEntity> inputList, String outputPath, String cacheFolder, OnFFmpegRunListener onFFmpegRunListener) {
        //生成每个文件的缓存文件路径
        String uuid = UUID.randomUUID().toString();
        // The mixed PCM and its WAV copy go to two separate UUID-named files in cacheFolder; both
        // are intermediate, and the final file is written to outputPath by the format conversion
        // in finish.
        String cachePcm = StrUtils.format("{}{}{}.pcm", cacheFolder, File.separator, uuid);
        //生成每个文件的缓存文件路径
        uuid = UUID.randomUUID().toString();
        String cacheWav = StrUtils.format("{}{}{}.wav", cacheFolder, File.separator, uuid);
        // run does the mixing and the WAV wrapping; finish then converts the WAV to the output
        // format, and error passes the message on to onFFmpegRunListener.
        XyObservable.addTaskNotFinish(new XyCallBack() {
            @Override
            public void run() {
                try {
                    mixByPcm(inputList, cachePcm, new OnFFmpegRunListener() {
                        @Override
                        public void progress(int progress, int allProgress) {
                            // Block index and block count from mixByPcm are passed on with expand
                            // set to zero.
                            setProgress(progress, allProgress, 0L);
                        }

                        @Override
                        public void onFinish() {
                            //1、pcm转wav
                            try {
                                ALog.e("pcm转wav");
                                // The WAV header uses the same default sampling rate and channel
                                // count that the PCM conversion in mix used, plus the default bit
                                // size, so the samples are read back with matching parameters.
                                new PcmToWavUtils(FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, FormatConfig.DEFAULT_BIT_SIZE).convertToWave(cachePcm, cacheWav);
                                ALog.e("pcm转wav成功");
                            } catch (IOException e) {
                                // The failure is reported through setError and then rethrown
                                // unchecked.
                                setError(e.toString());
                                throw new RuntimeException(e);
                            }
                            setFinish();
                        }

                        @Override
                        public void onCancel() {
                            // A cancel inside mixByPcm is reported to the task as an error with a
                            // fixed message, not as a cancel.
                            setError("取消");
                        }

                        @Override
                        public void onError(String msg) {
                            setError(msg);
                        }
                    });
                } catch (IOException e) {
                    setError(e.toString());
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void progress(long progress, long allProgress, long expand) {
                // Mixing fills the first four fifths of this stage's scale: block 5 of 10 becomes
                // 20 of 50.
                onFFmpegRunListener.progress((int) progress * 4, (int) (allProgress * 5));
            }

            @Override
            public void finish(String data) {
                // Logs the size of the WAV file before the final conversion to the default output
                // format.
                ALog.e("开始转换格式:{}", new File(cacheWav).length());
                //2、转默认格式
                MusicFormatUtils.convertByDefaultConfig(cacheWav, outputPath, new OnFFmpegRunListener() {
                    @Override
                    public void progress(int progress, int allProgress) {
                        // Format conversion fills the last fifth: with allProgress 10, progress 0
                        // gives 40 of 50 and progress 10 gives 50 of 50.
                        onFFmpegRunListener.progress(progress + allProgress * 4, allProgress * 5);
                    }

                    @Override
                    public void onFinish() {
                        //3、结束
                        onFFmpegRunListener.onFinish();
                    }

                    @Override
                    public void onCancel() {
                        onFFmpegRunListener.onCancel();
                    }

                    @Override
                    public void onError(String msg) {
                        onFFmpegRunListener.onError(msg);
                    }
                });
            }

            @Override
            public void error(String error) {
                onFFmpegRunListener.onError(error);
            }
        });
    }

    /**
     * Mixes PCM files into outputPath. The output length is the latest end of any input, each end
     * being its start offset in bytes plus its file length; the timeline is then walked in blocks
     * of DEFAULT_BUFFER_POOL_SIZE, and in each block every playing input contributes its
     * overlapping bytes at the right offset. Streams are opened once and read in order, so each
     * block reads the next bytes of any playing input, and listener.onFinish runs only after all
     * streams are closed.
     */
    private static void mixByPcm(List<MixInfoEntity> inputList, String outputPath, OnFFmpegRunListener listener) throws IOException {
        long totalLen = 0;

        for (int i = 0; i < inputList.size(); i++) {
            long current = FormatConfig.time2LenByDefault(inputList.get(i).startTime);
            long max = new File(inputList.get(i).path).length();
            // Example: input A starts at byte 0 with 1000 bytes and input B at byte 500 with 800
            // bytes; B ends at 1300, so totalLen becomes 1300.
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

            // Progress is counted in blocks, not bytes.
            listener.progress((int) i / DEFAULT_BUFFER_POOL_SIZE, (int) totalLen / DEFAULT_BUFFER_POOL_SIZE);

            // The last block may be shorter: totalLen 250000 gives blocks of 102400, 102400 and
            // 45200 bytes.
            int mixLen = (int) (totalLen - i);

            if (mixLen > DEFAULT_BUFFER_POOL_SIZE) {
                mixLen = DEFAULT_BUFFER_POOL_SIZE;
            }

            for (int j = 0; j < inputList.size(); j++) {
                //申请空间。混音结果就放在每个mixByteBuff[j]里
                mixByteBuff[j] = new byte[DEFAULT_BUFFER_POOL_SIZE];
                // The buffer for input j is replaced each block, so bytes from the previous block
                // never carry over and any part not written stays zero.
                long audioStart = FormatConfig.time2LenByDefault(inputList.get(j).startTime);
                long audioEnd = audioStart + new File(inputList.get(j).path).length();

                // Skips inputs that ended before this block starts or that start after it ends;
                // their zero buffers still go to mixByBuff. An input starting exactly at the block
                // end is not skipped and reads zero bytes.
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

                // When startIndex is not negative the input begins inside this block at that
                // offset, so only mixLen minus startIndex bytes fit, capped at the file length.
                // Example: block start 102400, audioStart 150000 gives startIndex 47600 and len
                // 54800.
                if (startIndex >= 0) {
                    len = (int) (mixLen - startIndex);
                    if (len > fileMaxLen) {
                        len = (int) fileMaxLen;
                    }
                } else {
                    // Otherwise the input began earlier: offsetNum bytes of it were used in
                    // earlier blocks, and len is cut to what remains. Example: audioStart 0, file
                    // length 150000, block start 102400 gives offsetNum 102400 and len 47600,
                    // written from offset 0.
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

                // Inputs with no fade in either direction are copied as read, skipping the fade
                // range checks.
                if (inputList.get(j).fadeStartTime <= 0 && inputList.get(j).fadeStopTime <= 0) {
                    //复制到混音缓存
                    ALog.e("写入序号为：{}", startIndex);
                    System.arraycopy(cache, 0, mixByteBuff[j], (int) startIndex, readLen);
                    continue;
                }

                // Fade durations become byte lengths measured from the input's start and end. A
                // zero length still makes a point range that isOverlap can match, but fadeIn and
                // fadeOut then find no index inside their half-open range and change nothing.
                int fadeInLen = (int) FormatConfig.time2LenByDefault(inputList.get(j).fadeStartTime);
                int fadeOutLen = (int) FormatConfig.time2LenByDefault(inputList.get(j).fadeStopTime);

                //1、判断是否有淡入效果
                if (isOverlap((int) i + (int) startIndex, (int) i + (int) startIndex + readLen, (int) audioStart, (int) audioStart + fadeInLen)) {
                    // The first argument pair is this slice's absolute byte range; fadeIn gets the
                    // absolute index of cache[0] so it can compute the gain per sample.
                    ALog.e("淡入时间范围内");
                    //有在淡入时间范围内
                    cache = fadeIn((int) i + (int) startIndex, (int) audioStart, fadeInLen, cache);
                }
                //2、判断是否有淡出效果
                if (isOverlap((int) i + (int) startIndex, (int) i + (int) startIndex + readLen, (int) audioEnd - fadeOutLen, (int) audioEnd)) {
                    // Fade-out covers the last fadeOutLen bytes before audioEnd; both fades may
                    // touch the same slice and then apply one after the other.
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

        // The output is flushed and closed only after the final block.
        outputStream.flush();
        outputStream.close();

        listener.onFinish();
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
            // Scales each 16-bit little-endian sample whose absolute byte index lies in
            // [fadeStart, fadeStart + fadeLen) by its distance into that range over fadeLen,
            // rounded to four decimals, so gain rises from 0 toward 1. Example: fadeLen 1000, a
            // sample 250 bytes in gets 0.25 and 8000 becomes 2000. The array is changed in place
            // and also returned.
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
                // The signed sample is rebuilt from the unsigned low byte and the sign-extended
                // high byte, then written back low byte first.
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
        // Mirror of fadeIn over [fadeEnd - fadeLen, fadeEnd): gain is the distance left to fadeEnd
        // over fadeLen, so it falls from 1 toward 0. Example: fadeLen 1000, a sample 250 bytes
        // before fadeEnd gets 0.25.
        for (int i = 0; i < buff.length; i += 2) {
            int currentIndex = index + i;

            //1、判断index是否在区间范围内
            if (currentIndex >= fadeEnd - fadeLen && currentIndex < fadeEnd) {
                //处理index+1不能超出长度防止数组越界
                if (i + 1 >= buff.length) {
                    // A trailing odd byte has no high byte to pair with and is left as it is.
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
        // Sums the sample at each even offset across all buffers, each scaled to about -1..1 by
        // dividing by 32768, clamps the sum and scales back by Short.MAX_VALUE. Example: two
        // inputs of 20000 each sum to about 1.22, clamp to 1.0 and give 32767. mixByPcm allocates
        // every buffer at DEFAULT_BUFFER_POOL_SIZE, so each is at least mixLen bytes long.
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
                // Clamping keeps loud overlaps from wrapping around when the value is narrowed
                // back to 16 bits.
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

        // Its length is exactly mixLen, so the final short block writes only its real
        // length.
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
            // Treats both ranges as closed, so ranges that only touch at an end count as
            // overlapping: [0, 10] and [10, 20] give true from the first branch. The four branches
            // check each range's start and end against the other range.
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
