/*
 * Removes long silences from audio in up to three stages. toStart decodes the input to a PCM cache
 * file. removeByPcm then scans that PCM in 100 ms chunks on a background task, keeps sound and
 * short silent gaps, shrinks longer gaps and wraps the result as a WAV. A final
 * MusicFormatUtils.convert re-encodes the WAV unless the output is itself a .wav. Each stage
 * starts the next from its finish callback, and all stages report into one range of stageCount
 * times a stage's total. The Activity overload wraps this with a ProgressPopup.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.PcmToWavUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * mp3去除静音
 */
public class MusicRemoveMuteUtils {

    /**
     * Chunk length in milliseconds. FormatConfig.time2LenByDefault turns it into a byte count, and
     * the silence limit is measured in multiples of it.
     */
    private static final int DEFAULT_PARTICLE_SIZE = 100;

    /**
     * 去静音
     * @param inputMp3
     * @param outputMp3
     * @param cacheFolder
     * @param db
     * @param time
     * @param onStringListener
     */
    public static void remove (final Activity activity, String inputMp3, String outputMp3, String cacheFolder, int db, int time, OnStringListener onStringListener){
        // The popup is dismissed on every outcome. Only finish hands outputMp3 to the listener,
        // and only an error shows a toast.
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        // The int db widens to the double overload.
        remove(inputMp3, outputMp3, cacheFolder, db, time, new OnFFmpegRunListener() {
            @Override
            public void progress(int current, int total) {
                progressPopupWindow.setPercent(current, total);
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                if(XyObjUtils.isNotEmpty(onStringListener)){
                    onStringListener.callback(outputMp3);
                }
            }

            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String msg) {
                progressPopupWindow.dismiss();
                ToastUtils.showToast(activity,msg);
            }
        });
    }

    /**
     * 去静音
     * @param inputMp3
     * @param outputAudio
     * @param cacheFolder
     * @param db
     * @param time
     * @param onFFmpegRunListener
     */
    public static void remove(String inputMp3, String outputAudio, String cacheFolder, double db, int time, OnFFmpegRunListener onFFmpegRunListener){
        // stageCount is the number of progress stages: decode to PCM, strip silence, re-encode. A
        // .wav output skips re-encoding, because the stripped WAV is written straight to
        // outputAudio, leaving 2 stages.
        int stageCount = 3;
        if(outputAudio.endsWith(".wav")){
            stageCount = 2;
        }
        toStart(inputMp3, outputAudio,cacheFolder, db, time, stageCount, onFFmpegRunListener);
    }

    private static void toStart(String inputMp3, String outputAudio, String cacheFolder, double db, int time,int stageCount, OnFFmpegRunListener onFFmpegRunListener){
        // Decoded PCM goes to a unique name in the cache folder so separate runs do not overwrite
        // each other's input.
        String pcmOrigin = MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "pcm");
        MusicFormatUtils.toPcm(MediaUtils.initMusic(inputMp3), pcmOrigin, null, new OnFFmpegRunListener() {
            @Override
            public void progress(int current, int total) {
                // Stage one fills the first 1/stageCount of the bar.
                onFFmpegRunListener.progress(current,stageCount * total);
            }

            @Override
            public void onFinish() {
                // Silence removal starts only after decoding has finished, since it reads the
                // complete PCM file.
                removeByPcm(pcmOrigin, outputAudio, cacheFolder, db, time, stageCount, onFFmpegRunListener);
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
     * 使用无损格式pcm,去除静音
     * @param inputPcm
     * @param outputPath
     * @param cacheFolder
     * @param db
     */
    private static void removeByPcm(String inputPcm, String outputPath, String cacheFolder,double db, int time,int stageCount, OnFFmpegRunListener onFFmpegRunListener){
        // cachePcm collects the kept chunks. The WAV goes to a cache file unless stageCount is 2,
        // when it is the final output.
        String cachePcm = MyFileUtils.getNoRepeatPath(cacheFolder,UUID.randomUUID().toString(),"pcm");
        String cacheWavTemp = MyFileUtils.getNoRepeatPath(cacheFolder,UUID.randomUUID().toString(),"wav");
        String wavPath = cacheWavTemp;
        if(stageCount == 2 ){
            wavPath = outputPath;
        }
        ALog.e("输出路径outputPath:{}", outputPath);
        ALog.e("输出路径Wav:{}", wavPath);
        // wavPath may be reassigned above, so this single-assignment copy is what the anonymous
        // callback captures.
        String cacheWav = wavPath;
        //执行转换
        XyObservable.addTaskNotFinish(new XyCallBack() {
            @Override
            public void run() {
                // setFinish() is called after the try block whether or not an exception was caught
                // and passed to setError.
                try{
                    File file = new File(inputPcm);
                    FileInputStream fis = new FileInputStream(file);
                    //处理后的pcm输出
                    OutputStream fos = Files.newOutputStream(Paths.get(cachePcm));
                    // Total PCM size in bytes, used as the progress total.
                    long sum = file.length();
                    // 每个分片的时长(毫秒)
                    int particleSize = DEFAULT_PARTICLE_SIZE;
                    //已读取字节
                    long read = 1;
                    // Holds silent chunks while a silent run is still shorter than time. They are
                    // written only if sound arrives.
                    List<byte[]>noMusicList =new ArrayList<>();
                    // Holds the latest silent chunk seen after a run has passed the time limit.
                    byte[]roundMusic =null;
                    //已处理的分片数
                    int particleNo =0;
                    //是否已出现过静音
                    boolean hasMute = false;
                    //当前连续静音的分片数
                    int particleNoMusic = 0;
                    int readCount =-1;
                    byte[] bytes;
                    while (true) {
                        // A fresh array is made for each read, because chunks held in noMusicList
                        // or roundMusic must not be overwritten by the next read.
                        bytes= new byte[(int)FormatConfig.time2LenByDefault(particleSize)];
                        readCount = fis.read(bytes);
                        //{读完了}
                        if(readCount==-1){
                            break;
                        }
                        // A zero-byte read is retried instead of being treated as end of input.
                        if(readCount==0){
                            continue;
                        }
                        read += readCount;
                        // Both values are divided by 1000 before progress() casts them to int.
                        setProgress(read / 1000, sum / 1000, 0);
                        //16位采样绝对值之和
                        long sumAbs = 0;
                        for (int i = 0; i < readCount; i += 2) {
                            // Rebuilds each little-endian signed 16-bit sample from two bytes and
                            // adds its absolute value.
                            sumAbs += Math.abs((short) (bytes[i] & 0xff | bytes[i + 1] << 8));
                        }
                        // level is the square root of the mean absolute sample value, truncated to
                        // int before the root; a mean of 900 gives 30. The threshold db is
                        // compared with this number as is.
                        double level = Math.sqrt((int) (sumAbs / (readCount / 2)));
                        if(level < 0){
                            level = 0;
                        }
                        // level is clamped to 0..120, so a db above 120 makes every chunk count as
                        // silent.
                        if(level > 120){
                            level = 120;
                        }
                        particleNo++;
                        ALog.e("{}-平均db:{}",particleNo,level);
                        //低于阈值视为静音
                        if(level < db){
                            //第一个静音分片直接保留
                            if(!hasMute){
                                // The first silent chunk of the file is always kept. It only
                                // switches on gap tracking and does not count toward
                                // particleNoMusic.
                                fos.write(bytes);
                                hasMute = true;
                                continue;
                            }
                            //在规定静音范围内
                            if(particleSize*particleNoMusic<time){
                                // With time 300, the first three silent chunks of a run are held
                                // here, seen at 0, 100 and 200 ms into the run. From the fourth
                                // on, each one replaces roundMusic.
                                noMusicList.add(bytes);
                            }else{
                                roundMusic = bytes;
                            }
                            particleNoMusic++;
                            //非静音
                        }else if(level >= db){
                            // Before any silence has appeared, sound chunks are copied straight
                            // through.
                            if(!hasMute){
                                fos.write(bytes);
                            }else{
                                //在规定静音范围内
                                if(particleNoMusic*particleSize<time){
                                    // A run shorter than time is restored in full. With time 300,
                                    // two held chunks give 2 × 100 = 200 < 300, so both are
                                    // written before the sound.
                                    for (byte[]item:noMusicList) {
                                        fos.write(item);
                                    }
                                }else{
                                    // Otherwise only roundMusic is written, if it is set, and the
                                    // held chunks are dropped. With time 300, a run of five silent
                                    // chunks leaves only its fifth chunk.
                                    if(roundMusic!=null){
                                        fos.write(roundMusic);
                                    }
                                }
                                //清空缓存的静音分片
                                noMusicList =new ArrayList<>();
                                // The sound chunk follows whatever silence was kept, and the run
                                // counter restarts.
                                fos.write(bytes);
                                particleNoMusic =0;
                            }
                        }
                    }
                    // Silent chunks still held when the input ends are not written.
                    fis.close();
                    fos.flush();
                    fos.close();
                    // The WAV header uses the FormatConfig default sampling rate, channel count
                    // and bit size.
                    PcmToWavUtils pcmToWavUtil = new PcmToWavUtils(FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, FormatConfig.DEFAULT_BIT_SIZE);
                    pcmToWavUtil.convertToWave(cachePcm,cacheWav);
                }catch (Exception e){
                    e.printStackTrace();
                    setError(e.toString());
                }
                setFinish();
            }

            @Override
            public void progress(long current, long count, long arg) {
                // Stage two is offset by one full stage. For example, with count 100 and stageCount
                // 3, progress runs 100..200 of 300.
                onFFmpegRunListener.progress((int)(current+count),(int)(count*stageCount));
            }

            @Override
            public void finish(String msg) {
                // With a .wav output the stripped WAV is already outputPath, so there is nothing
                // left to encode.
                if(stageCount == 2){
                    onFFmpegRunListener.onFinish();
                    return;
                }
                // Re-encodes the cache WAV to the output format, using its measured duration and
                // the default sampling rate, bit rate and channel count.
                MusicFormatUtils.convert(cacheWav, outputPath, MediaUtils.getDurationByPath(cacheWav), FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_BIT_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, new OnFFmpegRunListener() {
                    @Override
                    public void progress(int current, int total) {
                        // The third stage is offset by two stage totals, so current 50 of 100
                        // reports 250 of 300.
                        onFFmpegRunListener.progress(current + total + total,total * stageCount);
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
                    public void onError(String msg) {
                        onFFmpegRunListener.onError(msg);
                    }
                });
            }

            @Override
            public void error(String message) {
                onFFmpegRunListener.onError(message);
            }
        });
    }

    /**
     * Squares each signed byte, not each 16-bit sample, across 16 equal blocks. Each block sum is
     * divided by the array length and then by 16 with integer division, the 16 results are added,
     * and half the total is returned as a whole number. Bytes beyond 16 × (length / 16) are
     * skipped, and an array of 1 to 15 bytes returns 0.
     */
    public static double calculateDb(byte[] pcmData) {
        int length = 16;
        int sumOfSquares = 0;
        for (int block = 0; block < length; block++) {
            long sum = 0;
            for (int i = 0; i < (pcmData.length / length); i++) {
                sum += pcmData[i + (((pcmData.length / length) * block))] * pcmData[i + (((pcmData.length / length) * block))];
            }
            sumOfSquares += sum / pcmData.length / length;
        }
        int rootMeanSquare = sumOfSquares / 2;
        return rootMeanSquare;
    }

    /**
     * 计算单个pcm采样相对满幅的db值
     * @param sample pcm采样
     * @return 返回db值，一般为负数
     */
    private static double calculateDbFromPcmSample(int sample) {
        //计算sample的绝对值，并除以32767得到归一化后的PCM样本值
        double normalizedSample = (double) Math.abs(sample) / 32767.0; // 注意处理负数
        //计算对数比率
        double logRatio = Math.log10(normalizedSample); // 可能返回负无穷大
        //计算分贝值
        return 20 * logRatio;
    }

}
