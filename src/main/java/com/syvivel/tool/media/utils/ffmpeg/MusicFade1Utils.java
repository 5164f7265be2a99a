/*
 * Applies fade-in, fade-out and optional volume scaling to audio by decoding it to raw PCM,
 * editing the samples in Java, and encoding the result again. fadeInAndOut and fadeInAndOutAndDb
 * share one pipeline. MusicFormatUtils.toPcm writes a temporary PCM file, and a task queued with
 * XyObservable runs fadeByPcm over it in 100 KB chunks. The result is then wrapped as WAV, and
 * unless the target already ends in .wav, MusicFormatUtils.convert produces the final format.
 * Progress from each stage is rescaled so the caller sees one bar spread over two or three equal
 * stages, and fadeInAndOutByProgress wraps the whole pipeline in a ProgressPopup.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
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
import java.util.UUID;

/**
 * 音频淡入淡出相关工具类
 */
public class MusicFade1Utils {

    /**
     * Shows the popup at zero before starting, updates it from the pipeline's progress, and
     * dismisses it on finish, cancel or error. onStringListener receives outPath only on finish,
     * so cancel and error end without any callback to the caller.
     */
    public static void fadeInAndOutByProgress(Activity activity, boolean decode, MusicEntity musicEntity, String outPath,
                                              String tmpDir, long fadeInTime, long fadeOutTime, OnStringListener onStringListener){
        ProgressPopup popup = new ProgressPopup(activity);
        popup.setPercent(0,1);
        popup.showForAlpha();
        fadeInAndOut(decode,musicEntity,outPath,tmpDir,fadeInTime,fadeOutTime,new OnFFmpegRunListener (){
            @Override
            public void progress(int i, int i1) {
                popup.setPercent(i,i1);
            }
            @Override
            public void onFinish() {
                popup.dismiss();
                onStringListener.callback(outPath);
            }
            @Override
            public void onCancel() {
                popup.dismiss();
            }
            @Override
            public void onError(String s) {
                popup.dismiss();
            }
        });
    }


    /**
     * 任意音乐 淡入淡出
     *
     * @param decode        未使用
     * @param musicEntity   音频信息
     * @param outPath       输出文件
     * @param tmpDir        文件夹
     * @param fadeInTime    淡入时间    毫秒
     * @param fadeOutTime   淡出时间    毫秒
     * @param onFFmpegRunListener 运行回调
     */
    public static void fadeInAndOut(boolean decode, MusicEntity musicEntity, String outPath, String tmpDir, long fadeInTime, long fadeOutTime,
                                    final OnFFmpegRunListener  onFFmpegRunListener){
        // Fails fast on a missing source, before any temp path is allocated or FFmpeg is started.
        if (MyFileUtils.isNotFile(musicEntity.getPath())) {
            onFFmpegRunListener.onError("文件不存在");
            return;
        }
        ALog.e("淡入时间：｛｝；淡出时间：｛｝",fadeInTime,fadeOutTime);

        //临时文件
        String cacheInputPcm = MyFileUtils.getNoRepeatPath(tmpDir,UUID.randomUUID().toString(),"pcm");
        // Each temp name comes from a fresh random UUID passed through getNoRepeatPath, so runs
        // that share tmpDir get distinct files.
        String cacheOutputPcm = MyFileUtils.getNoRepeatPath(tmpDir,UUID.randomUUID().toString(),"pcm");
        //如果最终输出文件为wav，将wavCacheOutput改为outPath
        String wavCacheOutput = MyFileUtils.getNoRepeatPath(tmpDir,UUID.randomUUID().toString(),"wav");
        // For a .wav target the WAV wrapper writes straight to outPath and the last conversion is
        // skipped. Otherwise the WAV goes to a temp file, which convert then reads.
        String finalCacheOutputWav = outPath.endsWith(".wav") ? outPath : wavCacheOutput;
        // 将音频转为pcm 48000 2 s16le
        MusicFormatUtils.toPcm(musicEntity, cacheInputPcm, null, new OnFFmpegRunListener() {
            @Override
            public void onFinish() {
                //通过观察者执行后续耗时操作
                XyObservable.addTask(new XyCallBack(){
                    @Override
                    public void run() {
                        try {
                            // 执行淡入淡出操作
                            fadeByPcm(cacheInputPcm,cacheOutputPcm,fadeInTime,fadeOutTime, 1.0, new OnFFmpegRunListener() {
                                @Override
                                public void progress(int i, int i1) {
                                    // Passes fadeByPcm's chunk index and chunk count on as the
                                    // task's progress; the third argument is always 0 here.
                                    setProgress(i,i1,0L);
                                }
                                @Override
                                public void onFinish() {
                                    try {
                                        //转换为wav
                                        PcmToWavUtils pcmToWavUtil = new PcmToWavUtils(FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, FormatConfig.DEFAULT_BIT_SIZE);
                                        // The header uses the FormatConfig defaults, which need to
                                        // describe the same rate, channel count and sample size
                                        // that toPcm wrote. Otherwise the WAV header misdescribes
                                        // the samples.
                                        pcmToWavUtil.convertToWave(cacheOutputPcm,finalCacheOutputWav);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        // Failures while wrapping go through the task's setError,
                                        // not the outer listener.
                                        setError(e.toString());
                                    }
                                }
                                @Override
                                public void onCancel() {
                                }
                                @Override
                                public void onError(String s) {
                                }
                            });
                        } catch (Exception e) {
                            setError(e.toString());
                        }
                    }
                    @Override
                    public void progress(long progress, long total, long arg) {
                        // Worked example with stageCount 3 and total 10: progress 4 reports 14 of
                        // 30, which places the fade stage in the second third after decoding. For
                        // a .wav target, stageCount 2 puts the same progress at 14 of 20.
                        int stageCount = 3;
                        if(outPath.endsWith(".wav")){
                            stageCount = 2;
                        }
                        onFFmpegRunListener.progress((int) (progress+total),(int) (total * stageCount));
                    }
                    @Override
                    public void finish(String o) {
                        // A .wav target is complete once the WAV has been written, so success is
                        // reported with no conversion step.
                        if(outPath.endsWith(".wav")){
                            onFFmpegRunListener.onFinish();
                            return;
                        }
                        // 将处理后的wav转换为对应格式文件
                        long wavDuration = MediaUtils.getDurationByPath(finalCacheOutputWav);
                        //转换格式
                        MusicFormatUtils.convert(finalCacheOutputWav,outPath,wavDuration, new OnFFmpegRunListener() {
                            @Override
                            public void progress(int startTime, int totalTime) {
                                // Maps conversion progress into the last third: startTime 5 of
                                // totalTime 10 reports 25 of 30.
                                onFFmpegRunListener.progress((startTime+(totalTime*2)),(totalTime*3));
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
                            public void onError(String message) {
                                onFFmpegRunListener.onError(message);
                            }
                        });
                    }
                });
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void progress(int startTime, int totalTime) {
            }
            @Override
            public void onError(String s) {
                onFFmpegRunListener.onError("混音失败");
            }
        });
    }


    /**
     * Runs the same pipeline as fadeInAndOut but starts from a path, building the MusicEntity with
     * MediaUtils.initMusic. db is forwarded to fadeByPcm as a linear sample multiplier: 1.0 leaves
     * the volume unchanged and 0.5 halves each sample.
     */
    public static void fadeInAndOutAndDb(boolean decode, String inPath, String outPath, String tmpDir, long fadeInTime, long fadeOutTime, double db, final OnFFmpegRunListener  onFFmpegRunListener){
        if (MyFileUtils.isNotFile(inPath)) {
            onFFmpegRunListener.onError("文件不存在");
            return;
        }
        ALog.e("淡入时间：{}；淡出时间：{}",fadeInTime,fadeOutTime);

        //临时文件
        String cacheInputPcm = MyFileUtils.getNoRepeatPath(tmpDir,UUID.randomUUID().toString(),"pcm");
        String cacheOutputPcm = MyFileUtils.getNoRepeatPath(tmpDir,UUID.randomUUID().toString(),"pcm");
        //如果最终输出文件为wav，将wavCacheOutput改为outPath
        String wavCacheOutput = MyFileUtils.getNoRepeatPath(tmpDir,UUID.randomUUID().toString(),"wav");
        String finalCacheOutputWav = outPath.endsWith(".wav") ? outPath : wavCacheOutput;
        // 将音频转为pcm 48000 2 s16le
        MusicEntity musicEntity = MediaUtils.initMusic(inPath);
        MusicFormatUtils.toPcm(musicEntity, cacheInputPcm, null, new OnFFmpegRunListener() {
            @Override
            public void onFinish() {
                //通过观察者执行后续耗时操作
                XyObservable.addTask(new XyCallBack(){
                    @Override
                    public void run() {
                        try {
                            // 执行淡入淡出及音量调整操作
                            fadeByPcm(cacheInputPcm,cacheOutputPcm,fadeInTime,fadeOutTime, db, new OnFFmpegRunListener() {
                                @Override
                                public void progress(int i, int i1) {
                                    setProgress(i,i1,0L);
                                }
                                @Override
                                public void onFinish() {
                                    try {
                                        //转换为wav
                                        PcmToWavUtils pcmToWavUtil = new PcmToWavUtils(FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, FormatConfig.DEFAULT_BIT_SIZE);
                                        pcmToWavUtil.convertToWave(cacheOutputPcm,finalCacheOutputWav);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        setError(e.toString());
                                    }
                                }
                                @Override
                                public void onCancel() {
                                }
                                @Override
                                public void onError(String s) {
                                }
                            });
                        } catch (Exception e) {
                            setError(e.toString());
                        }
                    }
                    @Override
                    public void progress(long progress, long total, long arg) {
                        int stageCount = 3;
                        if(outPath.endsWith(".wav")){
                            stageCount = 2;
                        }
                        onFFmpegRunListener.progress((int) (progress+total),(int) (total * stageCount));
                    }
                    @Override
                    public void finish(String o) {
                        if(outPath.endsWith(".wav")){
                            onFFmpegRunListener.onFinish();
                            return;
                        }
                        // 将处理后的wav转换为对应格式文件
                        long wavDuration = MediaUtils.getDurationByPath(finalCacheOutputWav);
                        //转换格式
                        MusicFormatUtils.convert(finalCacheOutputWav,outPath,wavDuration, new OnFFmpegRunListener() {
                            @Override
                            public void progress(int startTime, int totalTime) {
                                onFFmpegRunListener.progress((startTime+(totalTime*2)),(totalTime*3));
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
                            public void onError(String message) {
                                onFFmpegRunListener.onError(message);
                            }
                        });
                    }
                });
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void progress(int startTime, int totalTime) {
            }
            @Override
            public void onError(String s) {
                onFFmpegRunListener.onError("混音失败");
            }
        });
    }


    /**
     * pcm 分段处理 淡入淡出，并按需调整音量
     */
    private static void fadeByPcm(String cacheInputPcm,String cacheOutputPcm,long fadeInTime,long fadeOutTime,double db,
                                  OnFFmpegRunListener  onFFmpegRunListener) throws IOException {
        // fileSize, in bytes, bounds the loop and anchors the fade-out window, which is measured
        // back from the end of the file.
        File inputPcmFile = new File(cacheInputPcm);
        long fileSize = inputPcmFile.length();

        ALog.e("开始淡入淡出总时长{}毫秒,预计总大小：{}",
                FormatConfig.len2TimeByDefault(fileSize),
                fileSize);
        //创建输入流
        InputStream inputStream = new FileInputStream(new File(cacheInputPcm));
        // Both streams stay open until every chunk is written. FileOutputStream truncates any
        // existing file at cacheOutputPcm.
        OutputStream outputStream = new FileOutputStream(cacheOutputPcm);
        // 102400 is even, so each full chunk holds whole 16-bit samples, as dbBuff requires.
        int nowSize = 1024 * 100; // 分段大小
        // Worked example: fileSize 250000 gives chunks starting at 0, 102400 and 204800, and the
        // last read returns 45200 bytes.
        for(long i=0;i<fileSize;i+=nowSize){
            ALog.e("执行分组处理，当前为第{}组，共计{}组",(i/nowSize),(fileSize/nowSize));
            onFFmpegRunListener.progress((int) i/nowSize, (int) fileSize/nowSize);
            //单批次数量 100kb
            byte[] buff = new byte[nowSize];
            // A new buffer is made for each chunk, so a short final read leaves the rest of the
            // buffer zeroed. Those zero bytes are never written.
            int len = inputStream.read(buff);
            //判断是否为淡入，淡入处理
            //当前占用开始位置
            int nowStart = (int) i;
            //当前占用结束位置
            int nowEnd = (int) i+len;

            // Fade times are turned from milliseconds into byte counts with the default PCM
            // format, so they compare directly with file offsets.
            int fadeInSize = (int) FormatConfig.time2LenByDefault(fadeInTime);
            int fadeOutSize = (int) FormatConfig.time2LenByDefault(fadeOutTime);
            //如果含有淡入部分则进行淡入处理
            if(MusicMix2Utils.isOverlap(nowStart,nowEnd,0,fadeInSize)){
                buff = MusicMix2Utils.fadeIn(nowStart,0,fadeInSize,buff);
            }
            // The window is the last fadeOutSize bytes. For example, fileSize 250000 with
            // fadeOutSize 19200 gives 230800 to 250000, which overlaps only the chunk starting at
            // 204800.
            if(MusicMix2Utils.isOverlap(nowStart,nowEnd,((int) fileSize)-fadeOutSize,(int) fileSize)){
                //需要将当前数据与淡出进行处理
                buff = MusicMix2Utils.fadeOut(nowStart,(int) fileSize,fadeOutSize,buff);
            }
            // A tolerance is used instead of exact double equality, so the 1.0 passed by
            // fadeInAndOut skips scaling entirely.
            if(Math.abs(db - 1.0) > 1e-08){
                //修改音量
                ALog.e("需要修改音量：{}",db);
                buff = dbBuff(db,buff);
            }
            //写出字节 (only the bytes read: the last chunk is shorter)
            outputStream.write(buff, 0, len);
        }
        //文件结束或者释放内存
        inputStream.close();
        // Both streams are closed before onFinish, so the WAV step reads a complete file.
        outputStream.flush();
        outputStream.close();

        // onFinish runs on the calling thread, which is the queued task's run, so the WAV
        // conversion happens inside that task.
        onFFmpegRunListener.onFinish();
    }
    /**
     * Scales a buffer of little-endian 16-bit samples in place and returns the same array. An odd
     * length would index past the end at buff[i+1].
     */
    public static byte[] dbBuff(double db,byte[] buff){
        // 按 16 位小端采样逐个乘以音量系数
        for(int i=0;i<buff.length;i+=2){
            // The low byte is masked and the high byte keeps its sign. For example, bytes 0x10
            // 0x00 give 16, and a db of 0.5 turns that into 8. Products past the 16-bit range are
            // clipped to it.
            short sample = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (int) ((short) ((buff[i]&0xff) | buff[i+1] << 8) * db)));
            // Stores the low byte first and then the high byte, keeping the little-endian order.
            buff[i] = (byte) sample;
            buff[i+1] = (byte) (sample>>8);
        }
        return buff;
    }
}
