/*
 * Subtracts a fixed noise profile from raw audio. loadNoiseSample reads the first 1024
 * little-endian 16-bit samples of a noise file. processAudio streams the audio file in 2048-byte
 * blocks on an XyObservable task, subtracts that profile sample by sample and writes each block to
 * the output. reduceNoise runs the two in that order, and the task's progress, completion and
 * errors are relayed to the OnFFmpegRunListener.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 音频去噪
 */
public class MusicNoiseReductionUtils {

    public static void reduceNoise(String noiseSamplePath,String audioFile,
                            String outputFile,
                            OnFFmpegRunListener onFFmpegRunListener) {
        // Loading runs synchronously on the caller's thread; only the processing step is queued as
        // a task. If the noise file cannot be read, noiseSample is null.
        short[] noiseSample = loadNoiseSample(noiseSamplePath);
        processAudio(audioFile, outputFile, noiseSample,onFFmpegRunListener);
    }
    public static short[] loadNoiseSample(String path) {
        short[] noiseSample =null;
        try (DataInputStream fis = new DataInputStream(new FileInputStream(path))) {
            byte[] buffer = new byte[BUFFER_SIZE * 2]; // 16 bits per sample
            // A single read must fill all 2048 bytes. A shorter file, or a read that returns fewer
            // bytes, ends here with an IOException that is printed and leaves the result null.
            if (fis.read(buffer) != buffer.length) {
                throw new IOException("Failed to read noise sample data");
            }
            noiseSample = new short[BUFFER_SIZE];
            // Decodes the bytes as little-endian signed 16-bit samples, the same byte order
            // processAudio reads and writes.
            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(noiseSample);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return noiseSample;
    }
    private static final int BUFFER_SIZE = 1024;
    public static void processAudio(String audioFile, String outputFile, short[] noiseSample,OnFFmpegRunListener onFFmpegRunListener) {
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                // The file size in bytes is the progress total, and the running count of bytes
                // read is the progress position.
                long musicSize = new File(audioFile).length();
                try (DataInputStream dis = new DataInputStream(new FileInputStream(audioFile));
                     DataOutputStream dos = new DataOutputStream(new FileOutputStream(outputFile))) {
                    byte[] inputBuffer = new byte[BUFFER_SIZE * 2]; // 16 bits per sample
                    short[] buffer = new short[BUFFER_SIZE];
                    long count =0;
                    int bytesRead;
                    while ((bytesRead = dis.read(inputBuffer, 0, inputBuffer.length)) != -1) {
                        count +=bytesRead;
                        setProgress(count, musicSize,0);
                        // The last block can be shorter than 2048 bytes. Only its whole samples
                        // are decoded, and an odd trailing byte is written back unchanged.
                        int samplesRead = bytesRead / 2;
                        ByteBuffer.wrap(inputBuffer,0,bytesRead).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer,0,samplesRead);
                        applyNoiseReduction(buffer, noiseSample, samplesRead);
                        // Encodes the adjusted samples back into the same byte array in place, so
                        // the bytes written next are the processed block.
                        ByteBuffer.wrap(inputBuffer,0,bytesRead).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buffer,0,samplesRead);
                        dos.write(inputBuffer,0,bytesRead);
                    }
                    dis.close();
                    dos.close();
                    ALog.e("完成回调1");
                } catch (IOException e) {
                    e.printStackTrace();
                    setError(e.toString());
                }
            }

            @Override
            public void progress(long step, long sum, long arg) {
                // Byte counts are cast to int for the listener.
                onFFmpegRunListener.progress((int) step,(int) sum);
            }

            @Override
            public void finish(String data) {
                ALog.e("完成回调2");
                onFFmpegRunListener.onFinish();
            }

            @Override
            public void error(String message) {
                ALog.e("处理失败：{}", message);
                onFFmpegRunListener.onError(message);
            }
        });

    }

    /**
     * Every block lines up with the start of the profile, so sample i of each block has noise
     * sample i subtracted and the 1024-sample profile repeats every 1024 samples. For example, 500
     * minus a noise value of 120 gives 380. length must not exceed noiseSample.length.
     */
    public static void applyNoiseReduction(short[] buffer, short[] noiseSample, int length) {
        for (int i = 0; i < length; i++) {
            buffer[i] -= noiseSample[i];
        }
    }
}
