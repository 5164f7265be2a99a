/*
 * Applies a gain effect to audio and writes the result as a new file in up to three stages. The
 * input is first decoded to a PCM cache file. reverbPcm then scales every 16-bit sample of that
 * file by 1.5, with clipping, on an XyObservable task. The result is wrapped as a 48 kHz stereo
 * WAV that either is the final .wav output or is converted by
 * MusicFormatUtils.convertByDefaultConfig. Each stage starts from the previous stage's finish
 * callback. The first two stages report progress as thirds of one range, and the last conversion
 * reports to the listener directly.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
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
import java.util.UUID;

/**
 * 音乐混响
 */
public class MusicReverbUtils {
    /**
     * Sets the 4-byte frame layout that reverb() assumes and goes into the WAV header; the PCM
     * data itself is not checked against it.
     */
    private static final int CHANNELS = 2; // 左右声道
    /**
     * Written only into the WAV header; no processing step depends on it.
     */
    private static final int SAMPLE_RATE = 48000; // 采样率 48kHz
    private static final int BYTES_PER_SAMPLE = 2; // 每个采样2个字节
    /**
     * reverb() multiplies each sample by 1 + REVERB_FACTOR (1.5). No earlier samples are mixed in.
     */
    private static final float REVERB_FACTOR = 0.5f; // 混响因子，决定混响强度
    /**
     * Block size in bytes for reverbPcm. It is a multiple of the 4-byte frame, so every full block
     * starts on a frame boundary.
     */
    private static final int DEFAULT_BUFFER_POOL_SIZE = 102400;


    /**
     * 给音乐添加混响
     * @param inputMp3
     * @param outputMp3
     * @param time
     * @param onFFmpegRunListener
     */
    public static void reverb(String inputMp3, String outputMp3, long time,String cacheFolder, OnFFmpegRunListener onFFmpegRunListener){
        // A missing input is reported through onError and nothing else runs.
        if(MyFileUtils.isNotFile(inputMp3)){
            onFFmpegRunListener.onError("文件不存在");
            return;
        }
        String inputName = UUID.randomUUID().toString();
        // Both intermediate PCM files get random names in cacheFolder.
        String cacheInput = StrUtils.format("{}{}{}.pcm", cacheFolder, File.separator, inputName);

        String outputName = UUID.randomUUID().toString();
        String cacheOutput = StrUtils.format("{}{}{}.pcm", cacheFolder, File.separator, outputName);

        MusicFormatUtils.toPcmOfList(MediaUtils.initMusic(inputMp3), cacheInput, new OnFFmpegRunListener() {
            @Override
            public void progress(int current, int total) {
                // Decoding fills the first third, so current 30 of 100 reports 30 of 300.
                onFFmpegRunListener.progress(current, total * 3);
            }

            @Override
            public void onFinish() {
                XyObservable.addTaskNotFinish(new XyCallBack() {
                    @Override
                    public void run() {
                        try {
                            // reverbPcm runs synchronously inside run(), and its callbacks drive
                            // this task's setProgress, setFinish and setError.
                            reverbPcm(cacheInput, cacheOutput, new OnFFmpegRunListener() {
                                @Override
                                public void progress(int current, int total) {
                                    setProgress(current,total,0);
                                }

                                @Override
                                public void onFinish() {
                                    ALog.e("转换完成，开始转成wav格式1");
                                    setFinish();
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError(String msg) {
                                    setError(msg);
                                }
                            });
                        } catch (IOException e) {
                            // An I/O failure is rethrown unchecked rather than passed to setError.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void progress(long current, long count, long v1) {
                        // This is the second third. count is cast to int before the multiply, and
                        // current 250 of 500 reports 750 of 1500.
                        onFFmpegRunListener.progress((int) (current + count), (int) count * 3);
                    }

                    @Override
                    public void finish(String msg) {
                        ALog.e("转换完成，开始转成wav格式");
                        String name = UUID.randomUUID().toString();
                        String cacheWav = StrUtils.format("{}{}{}.wav", cacheFolder, File.separator, name);
                        String outputPath = cacheWav;
                        // A .wav target receives the WAV directly; any other target gets a cache
                        // WAV that is converted afterwards.
                        if(outputMp3.endsWith(".wav")){
                            outputPath = outputMp3;
                        }
                        PcmToWavUtils pcmToWavUtil = new PcmToWavUtils(SAMPLE_RATE, CHANNELS, FormatConfig.DEFAULT_BIT_SIZE);
                        try {
                            pcmToWavUtil.convertToWave(cacheOutput,outputPath);
                        } catch (IOException e) {
                            // A failed WAV write ends the chain here with onError.
                            onFFmpegRunListener.onError(e.toString());
                            return;
                        }
                        if(outputMp3.endsWith(".wav")){
                            onFFmpegRunListener.onFinish();
                        }else {
                            // This branch runs only when outputMp3 is not a .wav, so cacheWav is
                            // the file just written.
                            MusicFormatUtils.convertByDefaultConfig(cacheWav, outputMp3, onFFmpegRunListener);
                        }

                    }

                    @Override
                    public void error(String message) {
                        onFFmpegRunListener.onError(message);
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

    private static void reverbPcm(String cacheInput, String cacheOutput, OnFFmpegRunListener onFFmpegRunListener) throws IOException{
        // 输入和输出流
        File file = new File(cacheInput);
        InputStream inputStream = new FileInputStream(file);
        OutputStream outputStream = new FileOutputStream(cacheOutput);

        // 每次处理的缓冲区大小
        int bufferSize = DEFAULT_BUFFER_POOL_SIZE;
        int read;
        long index =0;
        byte[]buffer;

        while (true) {
            // The last block is shrunk to exactly the bytes left. A 250000-byte file is read as
            // 102400, 102400 and 45200 bytes, after which bufferSize becomes 0 and the loop stops.
            long remaining = file.length() - index;
            if(remaining<=bufferSize){
                bufferSize = (int)(file.length()-index);
            }
            if(bufferSize<=0){
                break;
            }
            buffer = new byte[bufferSize];
            // 读取流数据到缓冲区中
            read = inputStream.read(buffer);
            // End of stream also stops the loop.
            if (read == -1) break;
            index+=read;

            // 对当前读取的数据应用混响效果
            buffer = reverb(buffer);

            // 将处理后的数据写入输出流
            outputStream.write(buffer);
            // index is cast to int before dividing, so positions are reported in thousands of
            // bytes.
            onFFmpegRunListener.progress((int) index / 1000, (int) file.length() / 1000);
        }

        inputStream.close();
        outputStream.flush();
        outputStream.close();

        ALog.e("完成");
        onFFmpegRunListener.onFinish();
    }
    public static byte[] reverb(byte[] audioData) {
        // Samples are read as interleaved 16-bit stereo, where each 4-byte frame holds left then
        // right.
        int frameSize = BYTES_PER_SAMPLE * CHANNELS;
        int numFrames = audioData.length / frameSize;
        // Bytes after the last whole 4-byte frame are not copied and stay zero in the result.
        byte[] outputData = new byte[audioData.length];
        for (int i = 0; i < numFrames; i++) {
            int index = i * frameSize;

            float sampleLeft = getSample(audioData, index);
            float sampleRight = getSample(audioData, index + BYTES_PER_SAMPLE);

            // A left sample of 0.5 (16384) becomes 0.75 (24576). Anything past ±1 is clipped when
            // setSample writes it.
            float processedLeft = sampleLeft + sampleLeft * REVERB_FACTOR;
            float processedRight = sampleRight + sampleRight * REVERB_FACTOR;

            setSample(outputData, index, processedLeft);
            setSample(outputData, index + BYTES_PER_SAMPLE, processedRight);
        }

        return outputData;
    }

    private static float getSample(byte[] buffer, int position) {
        // PCM samples are little-endian; setSample writes in the same order. Dividing by 32768
        // maps a sample into -1..1.
        return (float) ByteBuffer.wrap(buffer, position, BYTES_PER_SAMPLE).order(ByteOrder.LITTLE_ENDIAN).getShort() / 32768.0f;
    }

    private static void setSample(byte[] buffer, int position, float value) {
        // Values that leave the 16-bit range are clipped to it. For example, 30000 becomes 45000
        // after the 1.5 gain, which is written as 32767.
        short s = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value * 32768.0f));
        ByteBuffer.wrap(buffer, position, BYTES_PER_SAMPLE).order(ByteOrder.LITTLE_ENDIAN).putShort(s);
    }
}
