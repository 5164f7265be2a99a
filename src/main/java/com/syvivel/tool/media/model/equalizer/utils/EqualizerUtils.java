/*
 * Equalizes raw 16-bit little-endian PCM. eqByFile reads the input on a background task, in chunks
 * of up to 960000 bytes. It sends each chunk through eqByEqList and writes the result, reporting
 * progress as it goes. eqByEqList turns each band's percentage rate into a gain and passes the
 * data through eqByByte once per band. eqByByte does an FFT, scales the bins in the band, does the
 * inverse FFT and clamps the result. Each chunk is transformed on its own, so no state carries
 * over between chunks.
 */
package com.syvivel.tool.media.model.equalizer.utils;

import com.google.gson.Gson;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.model.equalizer.entity.entity.EqualizerEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.jtransforms.fft.DoubleFFT_1D;

public class EqualizerUtils {

    /**
     * Treats the input as raw 16-bit little-endian PCM and writes the equalized samples to outFile
     * on a background task. sampleRate must match the data.
     */
    public static void eqByFile(final File file, final File outFile, final int sampleRate, List<EqualizerEntity> equalizerList, OnFFmpegRunListener onFFmpegRunListener) {
        ALog.e("均衡器参数：{}", new Gson().toJson(equalizerList));
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                try {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    FileOutputStream fileOutputStream = new FileOutputStream(outFile);

                    // 准备读取 PCM 数据
                    int bytesRead;
                    long totalSize = file.length();
                    setProgress(0, totalSize, 0L);
                    int currentBytesRead = 0;

                    // 960000 bytes is 480000 samples. The FFT length, and so the frequency spacing
                    // in eqByByte, follows the size of each chunk.
                    byte[] buffer = new byte[960000];


                    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                        currentBytesRead += bytesRead;
                        setProgress(currentBytesRead, totalSize, 0L);
                        // A short read counts as the final chunk. It is copied to an exact-length
                        // array so the FFT covers only the bytes that were read, and the loop
                        // ends.
                        if (bytesRead < buffer.length) {
                            byte[] lastChunk = new byte[bytesRead];
                            System.arraycopy(buffer, 0, lastChunk, 0, bytesRead);
                            fileOutputStream.write(EqualizerUtils.eqByEqList(lastChunk, sampleRate, equalizerList));
                            break;
                        } else {
                            fileOutputStream.write(EqualizerUtils.eqByEqList(buffer, sampleRate, equalizerList));
                        }
                    }
                    fileInputStream.close();
                    fileOutputStream.close();
                } catch (Exception e) {
                    ALog.e("均衡器处理失败：{}", e.toString());
                    setError(StrUtils.format("均衡器处理失败：{}", e.toString()));
                }
            }

            @Override
            public void progress(long current, long sum, long code) {
                // Byte counts are divided by 1000 before being narrowed to int. For example, a
                // 960000-byte position is reported as 960.
                onFFmpegRunListener.progress((int) (current / 1000), (int) (sum / 1000));
            }

            @Override
            public void finish(String res) {
                onFFmpegRunListener.onFinish();
            }

            @Override
            public void error(String res) {
                onFFmpegRunListener.onError(res);
            }
        });

    }


    /**
     * Rate is a percentage, and 100 means unchanged, so those bands are skipped. For example, a
     * rate of 150 gives a gain of 1.5. Each band works on the output of the one before it, so
     * overlapping bands multiply their gains. Empty or null input is returned as it is.
     */
    public static byte[] eqByEqList(byte[] inAudioData, int sampleRate, List<EqualizerEntity> equalizerList) {
        byte[] newData = inAudioData;
        if (XyObjUtils.isEmpty(inAudioData)) {
            return inAudioData;
        }
        if (newData.length <= 0) {
            return inAudioData;
        }

        for (EqualizerEntity equalizerEntity : equalizerList) {
            if (equalizerEntity.getRate() != 100) {
                double gain = DoubleUtils.round(equalizerEntity.getRate() / 100.0, 2);
                ALog.e("音量增幅：{}", gain);
                newData = eqByByte(newData, equalizerEntity.getMinRange(), equalizerEntity.getMaxRange(), sampleRate, gain);
            }
        }

        return newData;
    }


    public static byte[] eqByByte(byte[] audioData, int lowFrequency, int highFrequency, int sampleRate, double gain) {
        // 将字节数组转换为 double 类型的数组. 注意，PCM 格式是小端字节序
        double[] audioSignal = new double[audioData.length / 2];
        for (int i = 0, j = 0; i < audioData.length; i += 2, j++) {
            // The low byte is masked to unsigned and the high byte keeps its sign. Together they
            // rebuild the signed sample.
            short sample = (short) ((audioData[i] & 0xFF) | (audioData[i + 1] << 8));
            audioSignal[j] = sample / (double) Short.MAX_VALUE;  // 将样本转换为 -1 到 1 的范围
        }


        // 执行 FFT
        DoubleFFT_1D fft = new DoubleFFT_1D(audioSignal.length);
        // realForward overwrites the array in place with interleaved real and imaginary parts, two
        // slots per bin. The bin index i is therefore addressed at 2i and 2i+1 below.
        fft.realForward(audioSignal);

        double[] frequencies = new double[audioSignal.length / 2];
        for (int i = 0; i < frequencies.length; i++) {
            // Each bin is labelled i * sampleRate / (n/2). For example, with n = 480000 samples at
            // 44100 Hz, bin 1000 is labelled 183.75 Hz.
            frequencies[i] = i * sampleRate / (double) frequencies.length;
        }

        // A band above the highest bin leaves startIndex at -1 and scales nothing; one that runs
        // past it is scaled up to the last bin.
        int startIndex = -1;
        int endIndex = frequencies.length - 1;
        // startIndex is the first bin at or above lowFrequency. endIndex is the first bin at or
        // above highFrequency, and both ends are inclusive. With a spacing of 0.18375 Hz, a band
        // from 100 to 200 Hz gives bins 545 to 1089.
        for (int i = 0; i < frequencies.length; i++) {
            if (frequencies[i] >= lowFrequency && startIndex == -1) {
                startIndex = i;
            }
            if (frequencies[i] >= highFrequency) {
                endIndex = i;
                break;
            }
        }

        // The i >= 0 test stops the loop at once when no start bin was found.
        for (int i = startIndex; i >= 0 && i <= endIndex; i++) {
            audioSignal[i * 2] *= gain;     // 实部
            audioSignal[i * 2 + 1] *= gain; // 虚部
        }

        // Passing true scales by 1/n, so a gain of 1 returns the original samples.
        fft.realInverse(audioSignal, true);

        // 将 double 数组转换回字节数组。注意，PCM 格式是小端字节序
        byte[] outputAudioData = new byte[audioData.length];
        for (int i = 0, j = 0; i < audioSignal.length; i++, j += 2) {
            /**
             * 限制音频信号的幅度在-1到1之间
             */
            if (audioSignal[i] > 1.0) {
                audioSignal[i] = 1.0;
            } else if (audioSignal[i] < -1.0) {
                audioSignal[i] = -1.0;
            }
            short sample = (short) (audioSignal[i] * Short.MAX_VALUE);
            // Writes the low byte first and the high byte second, matching the little-endian
            // input.
            outputAudioData[j] = (byte) (sample & 0xFF);
            outputAudioData[j + 1] = (byte) ((sample >> 8) & 0xFF);
        }

        return outputAudioData;
    }


}
