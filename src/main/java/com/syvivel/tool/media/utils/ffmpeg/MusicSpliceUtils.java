/*
 * Joins several audio clips into one output file in either of two ways, and both run through the
 * shared FFmpeg runners. The fade path checks the clips, then gives each one a start offset and
 * fade lengths so that neighbours overlap by the fade time, and hands the list to
 * MusicMix2Utils.mix. The normal path builds a single ffmpeg concat command. Each path has an
 * Activity overload that shows a ProgressPopup, drives it from the listener, and on success passes
 * the output path to the caller.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类功能:音乐拼接
 */
public class MusicSpliceUtils {


    /**
     * Shows the popup before the work starts, and every outcome dismisses it. Only onFinish
     * reaches onStringListener, and it gets the output path. A cancel only closes the popup.
     */
    public static void spliceByFade(Activity activity, List<MusicEntity> musicEntityList, String outputPath, String cachePath, long fadeTime, OnStringListener onStringListener){
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        spliceByFade(musicEntityList, outputPath, cachePath, fadeTime, new OnFFmpegRunListener() {
            @Override
            public void progress(int value, int max) {
                progressPopupWindow.setPercent(value, max);
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                onStringListener.callback(outputPath);
            }

            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String msg) {
                progressPopupWindow.dismiss();
                // An empty error message closes the popup without showing a toast.
                if(StrUtils.isNotEmpty(msg)) {
                    ToastUtils.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * 淡出淡入方式拼接
     * @param musicEntityList
     * @param outputPath
     * @param cachePath
     * @param fadeTime
     * @param onFFmpegRunListener
     */
    public static void spliceByFade(List<MusicEntity> musicEntityList, String outputPath, String cachePath, long fadeTime, OnFFmpegRunListener onFFmpegRunListener){
        // A fade needs at least two clips, so a null, empty or single-clip list is rejected before
        // any file is touched.
        if(XyObjUtils.isEmpty(musicEntityList) || musicEntityList.size() < 2){
            onFFmpegRunListener.onError("合成失败,音乐不能低于两首");
            return;
        }
        long startTime=0;
        for(int i=0;i < musicEntityList.size();i++){
            // Each clip must exist and have non-zero length, and the message gives its 1-based
            // position.
            if(MyFileUtils.isNotFile(musicEntityList.get(i).getPath()) || new File(musicEntityList.get(i).getPath()).length()<=0){
                onFFmpegRunListener.onError(StrUtils.format("合成失败,第{}个片段文件不存在或已失效", i+1));
                return;
            }
            // With fadeTime > 0, each clip must be at least twice the fade long, because a middle
            // clip fades in and out. Times are in milliseconds, since the message divides by 1000.
            // For example, fadeTime 1500 gives the limit 3000/1000 = 3 seconds, and with 1200 the
            // shown 2 is truncated.
            if(fadeTime >0 && musicEntityList.get(i).getTime() / 2 < fadeTime){
                onFFmpegRunListener.onError(StrUtils.format("合成失败,第{}个片段的长度不能低于{}秒", i+1,(int) ((fadeTime*2)/1000)));
                return;
            }
        }
        List<MusicMix2Utils.MixInfoEntity> mixInfoEntityList=new ArrayList<>();
        for(int i=0;i<musicEntityList.size();i++){
            MusicMix2Utils.MixInfoEntity mixInfoEntity=new MusicMix2Utils.MixInfoEntity();
            mixInfoEntity.path=musicEntityList.get(i).getPath();
            // The first clip gets no fade-in and the last gets no fade-out. Every clip in between
            // gets both.
            if(i!=0){
                mixInfoEntity.fadeStartTime= fadeTime;
            }
            if(i!=musicEntityList.size()-1){
                mixInfoEntity.fadeStopTime= fadeTime;
            }
            mixInfoEntity.startTime=startTime;
            mixInfoEntityList.add(mixInfoEntity);
            // Each next clip starts fadeTime before the current one ends, so that the fades
            // overlap. For clips of 10000, 8000 and 12000 with fadeTime 2000, the starts are 0,
            // 8000 and 14000.
            startTime=startTime+musicEntityList.get(i).getTime()- fadeTime;
        }
        MusicMix2Utils.mix(mixInfoEntityList, outputPath, cachePath, onFFmpegRunListener);
    }

    public static void spliceByNormal(Activity activity, List<MusicEntity> musicEntityList, String outputPath, OnStringListener onStringListener){
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        spliceByNormal( musicEntityList, outputPath, new OnFFmpegRunListener() {
            @Override
            public void progress(int value, int max) {
                progressPopupWindow.setPercent(value, max);
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                onStringListener.callback(outputPath);
            }

            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String msg) {
                progressPopupWindow.dismiss();
                if(StrUtils.isNotEmpty(msg)) {
                    ToastUtils.showToast(activity, msg);
                }
            }
        });
    }

    /**
     * 正常方式拼接
     */
    public static void spliceByNormal(List<MusicEntity> musicEntityList, String outputPath, OnFFmpegRunListener onFFmpegRunListener) {
        // Unlike the fade path, a single clip is accepted here.
        if(XyObjUtils.isEmpty(musicEntityList)){
            onFFmpegRunListener.onError("音频不能为空");
            return;
        }
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");

        long allTime=0;
        String input="";
        int i;
        for (i = 0; i < musicEntityList.size(); i++) {
            if (MyFileUtils.isNotFile(musicEntityList.get(i).getPath())) {
                onFFmpegRunListener.onError(StrUtils.format("合成失败，第{}个文件不存在", i + 1));
                return;
            }
            cmd.add("-i");
            cmd.add(musicEntityList.get(i).getPath());
            allTime=allTime + musicEntityList.get(i).getTime();
            // This collects one stream label per input. For three clips the filter becomes
            // "[0:a][1:a][2:a]concat=n=3:v=0:a=1[a]", which joins audio only.
            input=StrUtils.format("{}[{}:a]",input,i);
        }
        String filter=StrUtils.format("{}concat=n={}:v=0:a=1[a]", input,musicEntityList.size());
        cmd.add("-filter_complex");
        cmd.add(filter);
        cmd.add("-map");
        // Only the concatenated stream [a] is mapped to the output, which is re-encoded at 48000
        // Hz, 320k, in two channels.
        cmd.add("[a]");
        //采样率
        cmd.add("-ar");
        cmd.add(String.valueOf(48000));
        //比特率
        cmd.add("-b:a");
        cmd.add(StrUtils.format("{}k",320));
        //声道
        cmd.add("-ac");
        cmd.add(String.valueOf(2));

        cmd.add("-y");
        cmd.add(outputPath);

        // The summed clip duration is narrowed to int and handed to runCmdByList with the
        // listener.
        FFmpegBase.runCmdByList(cmd, (int) allTime, onFFmpegRunListener);
    }
}
