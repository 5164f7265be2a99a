/*
 * Removes a middle section of an audio track and joins what remains, either by plain concatenation
 * or with a fade at the join. Both entry points validate the range and the file. When the removed
 * span touches the start or the end, only one contiguous part remains, so they hand off to
 * MusicCutUtils.cut. Otherwise they extract the head (0 to startTime) and the tail (stopTime to
 * end) with ffmpeg into UUID-named MP3 files in cacheFolder, running them as one command list
 * through FFmpegBase.runCmdList behind a ProgressPopup. removeForNormal joins the parts with a
 * third ffmpeg concat command, while removeForFade passes them to MusicSpliceUtils.spliceByFade.
 * Errors are shown as toasts, and only success reaches onStringListener.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MusicCutRmCentralUtils {

    /**
     * 通用为中间部分去除功能
     * @param activity
     * @param entity
     * @param outputPath
     * @param cacheFolder
     * @param startTime
     * @param stopTime
     * @param onStringListener
     */
    public static void removeForNormal(Activity activity, MusicEntity entity, String outputPath, String cacheFolder, final int startTime, final int stopTime, final OnStringListener onStringListener) {
        // The range is checked before the file, so a reversed range is reported even when the file
        // is missing.
        if (startTime >= stopTime) {
            ToastUtils.showToast(activity, "剪切失败，开始时间大于结束时间");
            return;
        }
        if (MyFileUtils.isNotFile(entity.getPath()) || new File(entity.getPath()).length() <= 0) {
            ToastUtils.showToast(activity, "剪切失败，文件不存在或已失效");
            return;
        }
        // Removing from the very start leaves only the tail, so this becomes a single cut from
        // stopTime to getTime() and no cache files are made.
        if (startTime == 0) {
            MusicCutUtils.cut(activity, entity, outputPath, false, stopTime, entity.getTime(), 0, 0, onStringListener);
            return;
        }
        // Removing through the end leaves only the head, so this becomes a single cut from 0 to
        // startTime. The match must be exact; any other stopTime takes the multi-command path.
        if (stopTime == entity.getTime()) {
            MusicCutUtils.cut(activity, entity, outputPath, false, 0, startTime, 0, 0, onStringListener);
            return;
        }
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.setToastTxt("正在处理");
        progressPopup.showForAlpha();
        //开始部分
        String cacheStart = MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "mp3");
        //结束部分
        String cacheStop = MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "mp3");

        List<FFmpegCmdEntity> listCmd = new ArrayList<>();

        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(entity.getPath());
        list.add("-ss");
        list.add("0");
        list.add("-t");
        // The head is taken by seeking to 0 and keeping startTime of audio. The second constructor
        // argument below is this command's expected length, which is startTime.
        list.add(MusicTimeUtils.intToFfmpeg(startTime));
        list.add("-y");
        list.add(cacheStart);
        listCmd.add(new FFmpegCmdEntity(list.toArray(new String[list.size()]), startTime));

        list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(entity.getPath());
        list.add("-ss");
        // The tail starts at stopTime and lasts getTime() - stopTime, so it runs to the end. For a
        // track of 180000 with range 30000 to 60000, the tail length is 120000.
        list.add(MusicTimeUtils.intToFfmpeg(stopTime));
        list.add("-t");
        list.add(MusicTimeUtils.intToFfmpeg(entity.getTime() - stopTime));
        list.add("-y");
        list.add(cacheStop);
        listCmd.add(new FFmpegCmdEntity(list.toArray(new String[list.size()]), entity.getTime() - stopTime));

        //直接拼接两段
        list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        // The concat: protocol joins the two files end to end at the byte level, which suits MP3
        // frames. It must stay after both extraction commands because it reads their outputs.
        list.add(StrUtils.format("concat:{}|{}", cacheStart, cacheStop));
        list.add("-y");
        list.add(outputPath);
        // The expected length is head plus tail. In the example above that is 30000 + 120000 =
        // 150000.
        listCmd.add(new FFmpegCmdEntity(list.toArray(new String[list.size()]), startTime + (entity.getTime() - stopTime)));

        FFmpegBase.runCmdList(listCmd, new OnFFmpegRunListener() {
            @Override
            public void progress(int current, int total) {
                progressPopup.setPercent(current, total);
            }

            @Override
            public void onFinish() {
                progressPopup.dismiss();
                onStringListener.callback(outputPath);
            }

            @Override
            public void onCancel() {
                ALog.e("取消任务");
            }

            @Override
            public void onError(String message) {
                progressPopup.dismiss();
                // A fixed message is shown; ffmpeg's own error text is not passed on.
                ToastUtils.showToast(activity, "剪切失败，请点击“格式化音乐”按钮后重试");
            }
        });
    }


    /**
     * 移除中间部分，剩余两段以淡入淡出方式拼接
     *
     * @param activity
     * @param entity
     * @param outputPath
     * @param cacheFolder -- 文件缓存文件夹位置，用于存放中间渲染文件
     * @param startTime
     * @param stopTime
     * @param onStringListener
     */
    public static void removeForFade(final Activity activity, final MusicEntity entity,
                                  final String outputPath, final String cacheFolder,
                                  final int startTime, final int stopTime,
                                  final OnStringListener onStringListener) {
        if (startTime >= stopTime) {
            ToastUtils.showToast(activity, "剪切失败，开始时间大于结束时间");
            return;
        }
        if (MyFileUtils.isNotFile(entity.getPath()) || new File(entity.getPath()).length() <= 0) {
            ToastUtils.showToast(activity, "剪切失败，文件不存在或已失效");
            return;
        }
        // The same delegation applies here: when only one part remains there is nothing to fade,
        // so it falls back to a plain cut.
        if (startTime == 0) {
            MusicCutUtils.cut(activity, entity, outputPath, false, stopTime, entity.getTime(), 0, 0, onStringListener);
            return;
        }
        if (stopTime == entity.getTime()) {
            MusicCutUtils.cut(activity, entity, outputPath, false, 0, startTime, 0, 0, onStringListener);
            return;
        }
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.setToastTxt("剪切");
        progressPopup.showForAlpha();
        //开始部分
        String cacheStart = MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "mp3");
        //结束部分
        String cacheStop = MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "mp3");

        List<FFmpegCmdEntity> listCmd = new ArrayList<>();

        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(entity.getPath());
        list.add("-ss");
        list.add("0");
        list.add("-t");
        list.add(MusicTimeUtils.intToFfmpeg(startTime));
        list.add("-y");
        list.add(cacheStart);
        listCmd.add(new FFmpegCmdEntity(list.toArray(new String[list.size()]), startTime));

        list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(entity.getPath());
        list.add("-ss");
        list.add(MusicTimeUtils.intToFfmpeg(stopTime));
        list.add("-t");
        list.add(MusicTimeUtils.intToFfmpeg(entity.getTime() - stopTime));
        list.add("-y");
        list.add(cacheStop);
        listCmd.add(new FFmpegCmdEntity(list.toArray(new String[list.size()]), entity.getTime() - stopTime));
        // Only the head and tail extraction run under this popup; the join happens afterwards in
        // spliceByFade.
        FFmpegBase.runCmdList(listCmd, new OnFFmpegRunListener() {
            @Override
            public void progress(int current, int total) {
                progressPopup.setPercent(current, total);
            }

            @Override
            public void onFinish() {
                // The popup is dismissed before splicing starts. From here on, spliceByFade
                // receives onStringListener directly, so any output-path callback comes from that
                // method.
                progressPopup.dismiss();
                //然后进行拼接
                List<MusicEntity> list = new ArrayList<>();
                // Each cache file is wrapped in a MusicEntity, head first, so the join keeps the
                // original order.
                list.add(MediaUtils.initMusic(cacheStart));
                list.add(MediaUtils.initMusic(cacheStop));
                // The two parts are joined through spliceByFade with a fade value of 2000 instead
                // of a byte-level concat.
                MusicSpliceUtils.spliceByFade(activity, list, outputPath, cacheFolder, 2000L, onStringListener);
            }

            @Override
            public void onCancel() {
                ALog.e("取消任务");
            }

            @Override
            public void onError(String message) {
                progressPopup.dismiss();
                ToastUtils.showToast(activity, "剪切失败，请点击“格式化音乐”按钮后重试");
            }
        });
    }
}
