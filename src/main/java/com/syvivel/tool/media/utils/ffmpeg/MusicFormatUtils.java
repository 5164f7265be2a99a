/*
 * Builds ffmpeg argument lists for audio conversion and hands them to FFmpegBase, which reports
 * back through an OnFFmpegRunListener. The convert overloads all end in the seven-argument
 * convert, which checks the amr and wma limits, fills in the values those formats force, assembles
 * one command and runs it with runCmdByList. convertByProgress wraps that call in a ProgressPopup
 * that the listener updates and closes. The toPcm methods fill in FormatConfig defaults and build
 * raw s16le PCM commands, paired with each entry's time as FFmpegCmdEntity objects. They run them
 * as a batch through runCmdList.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 音乐格式化工具类
 */
public class MusicFormatUtils {

    /**
     * 进度式格式化音频文件，会弹出进度框（在用户端的话，这比较友好）
     * @param activity  activity
     * @param inputPath 输入地址
     * @param outputPath 输出地址
     * @param duration 时长（单位秒）
     * @param sampleRate 频率
     * @param bitrate 比特率
     * @param channels 声道
     */
    public static void convertByProgress(Activity activity, String inputPath, String outputPath, int duration, Integer sampleRate, Integer bitrate, Integer channels, OnStringListener onStringListener) {
        // 展示进度
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        // The popup is shown before conversion starts, and every listener callback except progress
        // dismisses it.
        progressPopupWindow.showForAlpha();
        // 转换
        convert(inputPath, outputPath, duration, sampleRate, bitrate, channels, new OnFFmpegRunListener(){
            @Override
            public void progress(int schedule, int max) {
                // The schedule and max values from FFmpegBase are passed straight through to the
                // popup's percentage.
                progressPopupWindow.setPercent(schedule, max);
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                // The caller's listener receives the output path only here, so a cancel or error
                // never reaches onStringListener.
                onStringListener.callback(outputPath);
            }

            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String message) {
                progressPopupWindow.dismiss();
                // The failure is shown as a toast on SystemUtils.context rather than on the
                // activity, with ffmpeg's message appended.
                ToastUtils.showToast(SystemUtils.context, StrUtils.format("处理失败:{}", message));
            }
        });
    }

    /**
     * 进度式格式化音频文件，会弹出进度框（在用户端的话，这比较友好）
     * @param activity activity
     * @param inputPath 输入地址
     * @param outputPath 输出地址
     * @param duration 时长（单位秒）
     */
    public static void convertByProgress(Activity activity,String inputPath, String outputPath, int duration,OnStringListener onStringListener) {
        // With null rate, bitrate and channels, convert adds -ab, -ar and -ac only when an amr or
        // wma output forces values.
        convertByProgress(activity, inputPath, outputPath, duration, null, null, null, onStringListener);
    }

    /**
     * 格式化转换
     * @param inputPath 输入地址
     * @param outputPath 输出地址
     */
    public static void convert(String inputPath, String outputPath, int duration, OnFFmpegRunListener onFFmpegRunListener){
        convert(inputPath, outputPath, duration, null, null, null, onFFmpegRunListener);
    }

    /**
     * 格式化转换（时长为long）
     * @param inputPath 输入地址
     * @param outputPath 输出地址
     */
    public static void convert(String inputPath, String outputPath, long duration, OnFFmpegRunListener onFFmpegRunListener){
        // The narrowing cast keeps only the low 32 bits, so a value above Integer.MAX_VALUE wraps
        // instead of clamping.
        convert(inputPath, outputPath, (int) duration, onFFmpegRunListener);
    }

    /**
     * 以最优配置
     * @param inputPath  输入路径
     * @param outputPath 输出路径
     */
    public static void convertByDefaultConfig(String inputPath, String outputPath, OnFFmpegRunListener onFFmpegRunListener) {
        // The duration is read from the input file, and the FormatConfig defaults must satisfy the
        // amr or wma checks below, or onError fires without running anything.
        convert(inputPath, outputPath, MediaUtils.getDurationByPath(inputPath), FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_BIT_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, onFFmpegRunListener);
    }

    /**
     * 格式化转换
     * @param inputPath 输入地址
     * @param outputPath 输出地址
     */
    public static void convert(String inputPath, String outputPath, int duration, Integer sampleRate, Integer bitrate, Integer channels, OnFFmpegRunListener onFFmpegRunListener) {
        // The extension match is case-sensitive, so ".AMR" skips these checks. Given values must
        // fit amr, so bitrate 16 calls onError and returns before any command is built. Missing
        // values become 8000 Hz and 12k.
        if (outputPath.endsWith(".amr")) {
            // amr 手机端比较普及的软件可以播放的格式   频率要求8000  比特率要求5~12k   声道只支持单声道的
            if (XyObjUtils.isNotEmpty(sampleRate)) {
                if (XyObjUtils.notEquals(sampleRate,8000)) {
                    onFFmpegRunListener.onError("amr格式仅支持8000采样率");
                    return;
                }
            }else {
                sampleRate = 8000;
            }
            if (XyObjUtils.isNotEmpty(bitrate)) {
                if(bitrate<5||bitrate>12){
                    onFFmpegRunListener.onError("amr格式仅支持5k到12k之间的比特率");
                    return;
                }
            }else {
                bitrate = 12;
            }
            if (XyObjUtils.isNotEmpty(channels)) {
                if (XyObjUtils.notEquals(channels,1)) {
                    onFFmpegRunListener.onError("amr格式仅支持单声道");
                    return;
                }
            }
            // Channels is forced to 1 either way, because a non-null value that passed the check
            // is already 1.
            channels = 1;
        }
        if (outputPath.endsWith(".wma")) {
            //wma 只支持双通道的
            if (XyObjUtils.isNotEmpty(channels)) {
                if (XyObjUtils.notEquals(channels,2)) {
                    onFFmpegRunListener.onError("wma格式仅支持双声道");
                    return;
                }
            }
            // Forced to 2 for the same reason as amr, so a null channel count still produces "-ac
            // 2".
            channels = 2;
        }
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-i");
        cmd.add(inputPath);
        // Audio only: a video stream of the input is not copied
        cmd.add("-vn");
        // Only wma and ogg get an explicit codec, and other extensions leave codec choice to
        // ffmpeg.
        if (outputPath.endsWith(".wma")) {
            cmd.add("-acodec");
            cmd.add("wmav2");
        }
        if(outputPath.endsWith(".ogg")){
            cmd.add("-acodec");
            cmd.add("libvorbis");
        }
        if (XyObjUtils.isNotEmpty(bitrate)) {
            cmd.add("-ab");
            // Bitrate is taken as kilobits, so 128 becomes "-ab 128k".
            cmd.add(StrUtils.format("{}k", bitrate));
        }
        if (XyObjUtils.isNotEmpty(sampleRate)) {
            cmd.add("-ar");
            cmd.add(String.valueOf(sampleRate));
        }
        if (XyObjUtils.isNotEmpty(channels)) {
            cmd.add("-ac");
            cmd.add(String.valueOf(channels));
        }
        // Raw PCM has no container to infer from the name, so the s16le format and pcm_s16le codec
        // are set explicitly as output options before the path.
        if (outputPath.endsWith(".pcm")) {
            cmd.add("-f");
            cmd.add("s16le");
            cmd.add("-acodec");
            cmd.add("pcm_s16le");
        }
        // -y lets ffmpeg overwrite an existing output file instead of stopping to ask.
        cmd.add("-y");
        cmd.add(outputPath);
        FFmpegBase.runCmdByList(cmd, duration, onFFmpegRunListener);
    }

    /**
     * 将音频文件转换为pcm格式，以便于下一波处理
     * @param musicEntity 音频文件信息
     * @param outputPath 目的输出地址（即转换为pcm格式后的地址）
     * @param volume 设置音量（百分制）可传null
     */
    public static void toPcm(MusicEntity musicEntity, String outputPath, Integer volume, OnFFmpegRunListener onFFmpegRunListener) {
        // Wraps the single entity, path and volume in one-element lists. A null volume becomes a
        // null list, so the batch method fills in 100 and no filter is added.
        toPcmOfList(Collections.singletonList(musicEntity), Collections.singletonList(outputPath), XyObjUtils.isNotEmpty(volume) ? Collections.singletonList(volume) : null, null, null, null, onFFmpegRunListener);
    }

    /**
     * 将音频文件转换为pcm格式，以便于下一波处理
     * @param musicEntityList 音频文件信息集合(可批量)
     * @param outputPathList 目的输出地址（即转换为pcm格式后的地址）(可批量)
     * @param volumeList 设置音量（百分制）可传null(可批量)
     * @param bitrate 比特率(不设置也行)
     * @param sampleRate 频率(不设置也行)
     * @param channels 声道(不设置也行)
     */
    public static void toPcmOfList(List<MusicEntity> musicEntityList, List<String> outputPathList, List<Integer> volumeList, Integer bitrate, Integer sampleRate, Integer channels,OnFFmpegRunListener onFFmpegRunListener) {
        ALog.e("开始批量将音乐格式化成PCM格式，以便于下一波处理");
        // Empty input only logs and returns, so the listener gets no callback at all.
        if(XyObjUtils.isEmpty(musicEntityList)||XyObjUtils.isEmpty(outputPathList)){
            ALog.e("输入路径或者输出路径为空");
            return;
        }
        // Extra output paths are ignored, while too few abort the whole batch, with nothing but a
        // log line.
        if(outputPathList.size()<musicEntityList.size()){
            ALog.e("输出路径和输入路径对不上");
            return;
        }
        //默认值配置，让手机足够清晰，最好还是别动
        if(XyObjUtils.isEmpty(bitrate)){
            bitrate = FormatConfig.DEFAULT_BIT_RATE;
        }
        if(XyObjUtils.isEmpty(sampleRate)){
            sampleRate = FormatConfig.DEFAULT_SAMPLING_RATE;
        }
        if(XyObjUtils.isEmpty(channels)){
            channels = FormatConfig.DEFAULT_CHANNEL_NUM;
        }
        // A missing volume list becomes 100 for every entry. A supplied list needs at least as
        // many entries as musicEntityList, because it is indexed by i below.
        if(XyObjUtils.isEmpty(volumeList)){
            volumeList = new ArrayList<>();
            for (MusicEntity ignored : musicEntityList){
                volumeList.add(100);
            }
        }
        //步入批量处理
        List<FFmpegCmdEntity> ffmpegCmds = new ArrayList<>();
        for (int i=0;i<musicEntityList.size();i++){
            List<String> list = new ArrayList<>();
            list.add("ffmpeg");
            list.add("-i");
            list.add(musicEntityList.get(i).getPath());
            list.add("-ab");
            list.add(StrUtils.format("{}k", bitrate));
            list.add("-ar");
            list.add(String.valueOf(sampleRate));
            list.add("-ac");
            list.add(String.valueOf(channels));
            list.add("-f");
            list.add("s16le");
            list.add("-acodec");
            list.add("pcm_s16le");
            // Only a non-null volume other than 100 adds a filter, scaled from percent and rounded
            // to two places. For example, 50 gives "volume=0.5" and 150 gives "volume=1.5".
            if (XyObjUtils.isNotEmpty(volumeList)&&XyObjUtils.isNotEmpty(volumeList.get(i))&&volumeList.get(i) != 100) {
                list.add("-af");
                list.add(StrUtils.format("volume={}", DoubleUtils.round((volumeList.get(i)/100.0), 2)));
            }
            list.add("-y");
            list.add(outputPathList.get(i));
            //封装cmd
            ffmpegCmds.add(new FFmpegCmdEntity(list.toArray(new String[0]), musicEntityList.get(i).getTime()));
        }
        // The whole batch goes to runCmdList at once, with one listener for every command.
        FFmpegBase.runCmdList(ffmpegCmds, onFFmpegRunListener);
    }

    /**
     * 将音频文件转换为pcm格式，以便于下一波处理
     * @param musicEntity 音频文件信息
     * @param outputPath 目的输出地址（即转换为pcm格式后的地址）
     */
    public static void toPcmOfList(MusicEntity musicEntity, String outputPath, OnFFmpegRunListener onFFmpegRunListener){
        // Passing null for every option makes the full overload use the FormatConfig bitrate,
        // sample rate and channel defaults.
        toPcmOfList(musicEntity, outputPath, null, null, null, null, null, onFFmpegRunListener);
    }

    /**
     * 将音频文件转换为pcm格式，以便于下一波处理
     * @param musicEntity 音频文件信息
     * @param outputPath 目的输出地址（即转换为pcm格式后的地址）
     * @param bitrate 比特率(不设置也行)
     * @param sampleRate 频率(不设置也行)
     * @param channels 声道(不设置也行)
     */
    public static void toPcmOfList(MusicEntity musicEntity, String outputPath, Integer bitrate, Integer sampleRate, Integer channels, Integer start, Integer duration, OnFFmpegRunListener onFFmpegRunListener) {
        // As in the batch method, empty input logs and returns without calling the listener.
        if(XyObjUtils.isEmpty(musicEntity)||XyObjUtils.isEmpty(outputPath)){
            ALog.e("输入路径或者输出路径为空");
            return;
        }
        //默认值配置，让手机足够清晰，最好还是别动
        if(XyObjUtils.isEmpty(bitrate)){
            bitrate = FormatConfig.DEFAULT_BIT_RATE;
        }
        if(XyObjUtils.isEmpty(sampleRate)){
            sampleRate = FormatConfig.DEFAULT_SAMPLING_RATE;
        }
        if(XyObjUtils.isEmpty(channels)){
            channels = FormatConfig.DEFAULT_CHANNEL_NUM;
        }
        List<FFmpegCmdEntity> ffmpegCmds = new ArrayList<>();
        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(musicEntity.getPath());
        list.add("-ab");
        list.add(StrUtils.format("{}k", bitrate));
        list.add("-ar");
        list.add(String.valueOf(sampleRate));
        list.add("-ac");
        list.add(String.valueOf(channels));
        list.add("-f");
        list.add("s16le");
        list.add("-acodec");
        list.add("pcm_s16le");
        list.add("-y");
        list.add(outputPath);
        //封装cmd
        ffmpegCmds.add(new FFmpegCmdEntity(list.toArray(new String[list.size()]), musicEntity.getTime()));
        FFmpegBase.runCmdList(ffmpegCmds, onFFmpegRunListener);
    }

}
