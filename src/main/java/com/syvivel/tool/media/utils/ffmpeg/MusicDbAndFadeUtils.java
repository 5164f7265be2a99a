/*
 * Changes the loudness of an audio file in one of two ways. db hands ffmpeg one volume filter
 * chain built from a dB value, a ratio or both. dbByJava decodes the source to a cache PCM file
 * via MusicFormatUtils.toPcm, scales each 16-bit sample on a background task in changeDbByJava,
 * and wraps the result as WAV. That WAV is then copied to the output for .wav input, or converted
 * with MusicFormatUtils.convert for anything else. Progress from these stages is relayed to one
 * listener as parts of a bar two or three stages long.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.text.TextUtils;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.PcmToWavUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 音量调整
 */
public class MusicDbAndFadeUtils {

    /**
     * 修改音频音量
     *
     * @param inPath      音频源路径
     * @param outPath     输出路径
     * @param time        时间
     * @param volumeDb    音量变化值
     * @param volumeRatio 音量变化百分比
     * @param listener    回调
     */
    public static void db(String inPath, String outPath, long time, String volumeDb, String volumeRatio, OnFFmpegRunListener listener) {
        // A missing source is reported only when listener is present, and no command runs.
        if (MyFileUtils.isNotFile(inPath)){
            if (XyObjUtils.isNotEmpty(listener)){
                listener.onError("文件不存在");
            }
            return;
        }

        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(inPath);
        // If both values are given, they are chained in the one -af value, e.g. volume=6dB,volume=2.
        // If neither is given, no filter is passed.
        List<String> filters = new ArrayList<>();
        if (StrUtils.isNotEmpty(volumeDb)) {
            filters.add(StrUtils.format("volume={}dB", volumeDb));
        }
        if (StrUtils.isNotEmpty(volumeRatio)) {
            filters.add(StrUtils.format("volume={}", volumeRatio));
        }
        if (!filters.isEmpty()) {
            list.add("-af");
            list.add(TextUtils.join(",", filters));
        }
        list.add("-y");
        list.add(outPath);

        // time is narrowed to int for runCmdByList.
        FFmpegBase.runCmdByList(list, (int) time, listener);
    }

    /**
     * 修改音量,用java逐个采样修改
     *
     * @param inPath     音频源路径
     * @param outPath    输出路径
     * @param time       时间
     * @param cachePath  缓存
     * @param percent    音量比例，1000为原音量
     */
    public static void dbByJava(String inPath, String outPath, long time, String cachePath, int percent, OnFFmpegRunListener onFFmpegRunListener) {
        // Unlike db, these errors go to onFFmpegRunListener without a null check.
        if (MyFileUtils.isNotFile(inPath)){
            onFFmpegRunListener.onError("文件不存在");
            return;
        }

        // percent is in thousandths, so the accepted 0 to 3000 spans silence up to three times the
        // original level.
        if (percent <0 || percent >3000){
            onFFmpegRunListener.onError("音量修改范围在0-300之间");
            return;
        }

        //是否是wav格式
        boolean isWav = inPath.toLowerCase().endsWith(".wav");
        //wav格式无需最后转换
        int finalNum = isWav ? 2 : 3;

        // Three cache files: the decoded PCM, the scaled PCM and the scaled audio wrapped as WAV.
        // finalNum sets how many equal parts the progress total has: 2 when the WAV is only copied
        // and 3 when a final convert runs.
        String cachePcm = MyFileUtils.getNoRepeatPath(cachePath, UUID.randomUUID().toString(), "pcm");
        String cachePcm2 = MyFileUtils.getNoRepeatPath(cachePath, UUID.randomUUID().toString(), "pcm");

        String cacheWav = MyFileUtils.getNoRepeatPath(cachePath, UUID.randomUUID().toString(), "wav");

        MusicFormatUtils.toPcm(MediaUtils.initMusic(inPath), cachePcm, null, new OnFFmpegRunListener() {

            @Override
            public void progress(int time, int duration) {
                // Decoding fills the first part of the bar: time over duration * finalNum.
                onFFmpegRunListener.progress(time, duration * finalNum);
            }

            @Override
            public void onFinish() {
                MusicDbAndFadeUtils.changeDbByJava(cachePcm, cachePcm2, cacheWav, percent, new OnProListener() {
                    @Override
                    public void callback(int time, int duration) {
                        // Here duration is the PCM byte length, so the value runs over the second
                        // part, from duration to 2 * duration out of duration * finalNum.
                        onFFmpegRunListener.progress(time + duration, duration * finalNum);
                    }

                    @Override
                    public void finish(String file) {
                        // For .wav input the scaled WAV is copied unchanged; otherwise convert
                        // re-encodes it to outPath, reporting in the third part of the bar.
                        if (isWav) {
                            MyFileUtils.copyFile(file, outPath);
                            onFFmpegRunListener.onFinish();
                        } else {
                            MusicFormatUtils.convert(file, outPath, (int) time, new OnFFmpegRunListener() {
                                @Override
                                public void progress(int time, int duration) {
                                    onFFmpegRunListener.progress(time + duration * 2, duration * finalNum);
                                }

                                @Override
                                public void onFinish() {
                                    onFFmpegRunListener.onFinish();
                                }

                                @Override
                                public void onCancel() {
                                    onFFmpegRunListener.onCancel();
                                }

                                @Override
                                public void onError(String err) {
                                    onFFmpegRunListener.onError(err);
                                }
                            });
                        }
                    }

                    @Override
                    public void error() {
                        // The error text from the task is dropped, and the caller gets a fixed
                        // message.
                        onFFmpegRunListener.onError("修改音量失败");
                    }
                });
            }

            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String err) {
                onFFmpegRunListener.onError(err);
            }
        });

    }

    /**
     * 改变音量
     * @param cachePcm pcm原文件
     * @param cachePcm2 pcm新文件
     * @param percent 音量比例
     */
    private static void changeDbByJava(String cachePcm, String cachePcm2, String wavFile, int percent, OnProListener onProListener) {
        // The ratio is percent / 1000 rounded to three places, so 1500 gives 1.5 and 1000 leaves
        // samples unchanged.
        double dPer = DoubleUtils.round(percent/1000.0,3);
        XyObservable.addTaskNotFinish(new XyCallBack() {

            @Override
            public void run() {
                long fileLength = new File(cachePcm).length();
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = new FileInputStream(new File(cachePcm));
                    outputStream = new FileOutputStream(cachePcm2);

                    //每次读取的字节数
                    int byteread;
                    // Counts bytes read so progress can be reported against the file length.
                    long haveReadByte = 0;
                    while (true) {
                        byte[] buf = new byte[1024 * 4];
                        //每次读取的字节数
                        byteread = inputStream.read(buf);

                        haveReadByte += byteread;
                        if (byteread <= -1){
                            break;
                        }
                        //16位小端采样，逐个乘以比例并限幅
                        for (int i=0;i<buf.length-1;i+=2){
                            ByteBuffer bb = ByteBuffer.allocate(Short.SIZE / Byte.SIZE);
                            bb.order(ByteOrder.BIG_ENDIAN);
                            bb.put(buf[i + 1]);
                            bb.put(buf[i]);
                            short shortVal = ByteBuffer.wrap(bb.array()).getShort();
                            double value = shortVal;
                            value = value*dPer;

                            if(value >= 32767.0)
                                value = 32767.0;

                            if(value <= -32767.0)
                                value = -32767.0;
                            // The cast truncates toward zero, so -100.6 becomes -100.
                            shortVal = (short)value;

                            bb.clear();
                            bb.putShort(shortVal);

                            byte[] array = bb.array();
                            buf[i+1] = array[0];
                            buf[i] = array[1];
                        }
                        // Only the bytes read are written, so a short last block keeps the output
                        // the same length as the input.
                        outputStream.write(buf,0,byteread);
                        setProgress(haveReadByte,fileLength,0);
                    }
                    inputStream.close();
                    outputStream.close();
                    // The scaled PCM gets a WAV header built from FormatConfig's default rate,
                    // channel count and bit size.
                    new PcmToWavUtils(FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, FormatConfig.DEFAULT_BIT_SIZE).convertToWave(cachePcm2, wavFile);
                } catch (IOException e) {
                    // An I/O failure is rethrown as unchecked; XyObservable reports it through
                    // setError. The streams are closed below either way.
                    throw new RuntimeException(e);
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                        if (outputStream != null) outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                // Reached only when no exception was thrown; it passes the WAV path to finish and
                // on to onProListener.finish.
                setFinish(wavFile);
            }

            @Override
            public void progress(long progress, long duration, long arg2) {

                onProListener.callback((int) progress,(int)duration);
            }

            @Override
            public void finish(String str) {
                onProListener.finish(str);
            }

            @Override
            public void error(String errorMsg) {
                onProListener.error();
            }
        });
    }

    /**
     * Internal callback from changeDbByJava to dbByJava carrying byte progress, the finished WAV
     * path, or a failure.
     */
    interface OnProListener {
        void callback(int time, int duration);
        void finish(String file);
        void error();
    }

}
