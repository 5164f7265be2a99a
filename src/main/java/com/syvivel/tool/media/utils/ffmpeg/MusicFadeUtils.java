/*
 * Applies fade-in and fade-out by building an FFmpeg command around the afade filter and running
 * it through FFmpegBase.runCmdByList. fadeInAndOut appends the arguments in a fixed order: input,
 * filter, optional encoding settings, optional raw PCM format, overwrite flag, then the output
 * path. fadeInAndOutByProgress wraps that call in a ProgressPopup and hands back outPath only on
 * success.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频淡入淡出相关工具类
 */
public class MusicFadeUtils {

    /**
     * Shows the popup at zero and updates it from FFmpeg progress. It is dismissed on every
     * outcome, but onStringListener runs only on finish.
     */
    public static void fadeInAndOutByProgress(Activity activity, boolean decode, MusicEntity musicEntity, String outPath,
                                              String curve, long fadeInTime, long fadeOutTime, OnStringListener onStringListener){
        ProgressPopup popup = new ProgressPopup(activity);
        popup.setPercent(0,1);
        popup.showForAlpha();
        fadeInAndOut(decode,musicEntity,outPath,curve,fadeInTime,fadeOutTime,new OnFFmpegRunListener (){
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
     * 音乐淡入、淡出
     *
     * @param decode              是否重新编码
     * @param musicEntity         音乐信息
     * @param outPath             保存到文件
     * @param curve               类型
     * @param fadeInTime          淡入时间（毫秒）
     * @param fadeOutTime         淡出时间（毫秒）
     */
    public static void fadeInAndOut(boolean decode, MusicEntity musicEntity, String outPath, String curve, long fadeInTime, long fadeOutTime,
                                    final OnFFmpegRunListener  onFFmpegRunListener) {
        if (MyFileUtils.isNotFile(musicEntity.getPath())) {
            onFFmpegRunListener.onError("文件不存在");
            return;
        }
        ALog.e("淡入时间： {} ；淡出时间： ｛｝ ",fadeInTime,fadeOutTime);
        List<String> args = new ArrayList<>();
        // A time of zero or less leaves out that side of the filter.
        boolean hasFadeIn = fadeInTime>0;
        boolean hasFadeOut = fadeOutTime>0;

        args.add("ffmpeg");
        args.add("-i");
        args.add(musicEntity.getPath());

        args.add("-af");

        String curveArg = "";
        // The curve is appended to every afade clause only when one is given; otherwise afade
        // keeps its default curve.
        if (StrUtils.isNotEmpty( curve)) {
            curveArg = StrUtils.format(":curve={}", curve);
        }
        int fadeOutDuration = (int) fadeOutTime;
        // Fade-out start is measured back from the track length in milliseconds. For example, a
        // 184000 ms track with a 4000 ms fade-out starts fading at 180000 ms.
        int fadeOutStart = musicEntity.getTime() - fadeOutDuration;

        ALog.e("结束时间："+fadeOutDuration+";计算好的音量："+fadeOutStart+";音乐的时间："+musicEntity.getTime());
        // afade takes seconds, so each value is divided by 1000 and rounded to three decimals; for
        // example, 180000 becomes 180.0.
        String fadeOutStartStr = DoubleUtils.round(fadeOutStart/1000.0,3)+"";
        String fadeInTimeStr = DoubleUtils.round(fadeInTime/1000.0,3)+"";
        String fadeOutTimeStr = DoubleUtils.round(fadeOutTime/1000.0,3)+"";
        if (hasFadeIn && hasFadeOut) {
            //t=in 控制该过滤器实现渐强，当然也可以设置为 t=out 实现渐弱
            //ss=0 表示开始渐强的位置是音频的时间0秒
            //d=4 表示渐强的时长为4秒（从0.0秒到4.0秒为渐强）
            //curve=esin 表示渐强的产生曲线（即随时间流逝音量变化的曲线），比如这里esin是正弦曲线，感兴趣的话可自行了解 sin函数
            //st=180 表示渐弱开始的时间点是音频的第180秒
            //d=4 表示渐弱的时长为4秒（从第180秒到第184秒为渐弱，184秒之后就播放完了）
            //curve=esin 表示渐弱所用的曲线也是esin
            args.add(
                    StrUtils.format("afade=t=in:ss=0:d={}{},afade=t=out:st={}:d={}{}", fadeInTimeStr, curveArg, fadeOutStartStr, fadeOutTimeStr, curveArg)
            );
        } else if (hasFadeIn) {
            args.add(
                    StrUtils.format("afade=t=in:ss=0:d={}{}",fadeInTimeStr, curveArg)
            );
        } else {
            // Reached when only the fade-out is positive, and also when neither is, in which case
            // the clause gets a duration of 0.
            args.add(
                    StrUtils.format("afade=t=out:st={}:d={}{}", fadeOutStartStr, fadeOutTimeStr, curveArg)
            );
        }

        //重新编码
        if(decode){
            // Sample rate, bitrate and channel count are set only when decode is true; otherwise
            // they are left off the command.
            args.add("-ar");//-ar 设置采样频率，采样频率越高，音质越好，当然文件也就越大
            args.add("48000");
            args.add("-ab");//-ab 设置比特率 码率越高，音质越好;
            args.add("320k");
            args.add("-ac");//-ac 设置声音的Channel数;
            args.add("2");
        }
        // A .pcm target has no container to infer a format from, so raw signed 16-bit
        // little-endian output is requested explicitly.
        if(outPath.endsWith(".pcm")){
            //-f,指定输出文件格式,pcm文件格式 此时应该指定成s16le
            args.add("-f");
            args.add("s16le");

            args.add("-acodec");//指定音频的编码器
            args.add("pcm_s16le");//属于PCM音频格式
        }
        // -y lets FFmpeg overwrite an existing outPath without prompting.
        args.add("-y");
        //结果文件
        args.add(outPath);
        // The track duration in milliseconds is passed to the runner together with the listener,
        // which receives progress, finish, cancel and error.
        FFmpegBase.runCmdByList(args, musicEntity.getTime(),onFFmpegRunListener);
    }

}
