/*
 * Builds a slideshow video from images and an audio file by first encoding each image as its own
 * H.264 clip scaled to size, then joining every clip with ffmpeg's concat filter into videoPath.
 * album collects one FFmpegCmdEntity per clip plus a final one for the join, each carrying a
 * length in milliseconds. It passes that list with the caller's listener to FFmpegBase.runCmdList.
 * albumByProgress puts a ProgressPopup in front of album and returns videoPath only when the run
 * finishes. copyImage copies images under numbered .jpg names on an XyObservable task.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 合成视频，先把每张图片生成视频片段，再拼接成一个视频
 */
public class VideoAlbum3Utils {


    /**
     * 使用进度弹框，来完成合成视频的操作
     * @param activity
     */
    public static void albumByProgress(boolean useGif, Activity activity, String audioPath, String videoPath, String cacheFolder, String size, List<String> imageList, double timePer, OnStringListener onStringListener) {

        // The bar starts at 0 of 1, a non-zero total, until the first progress report replaces
        // both numbers.
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.setPercent(0, 1);
        progressPopupWindow.showForAlpha();

        album(useGif, audioPath, videoPath, cacheFolder, size, imageList, timePer, new OnFFmpegRunListener() {
            @Override
            public void progress(int progressHms, int durationHms) {
                progressPopupWindow.setPercent(progressHms, durationHms);
            }

            // Only a finished run hands videoPath back; cancel and error just close the popup and
            // never call onStringListener.
            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();
                onStringListener.callback(videoPath);
            }

            @Override
            public void onCancel() {

                progressPopupWindow.dismiss();
            }
            @Override
            public void onError(String msg) {

                progressPopupWindow.dismiss();
            }
        });
    }


    /**
     * 合成视频
     * @param audioPath
     * @param videoPath
     * @param cacheFolder
     * @param size
     * @param imageList
     * @param timePer 每张图片的播放时长，单位秒
     * @param onFFmpegRunListener
     */
    public static void album(boolean useGif, String audioPath, String videoPath, String cacheFolder, String size, List<String> imageList, double timePer, OnFFmpegRunListener onFFmpegRunListener) {


        // Images per second: timePer 0.4 gives 2.5, timePer 2 gives 0.5.
        double frameRate = 1.0 / timePer;

        String frameRateText = "";
        try {
            // Two decimals by truncation: 2.5 gives "2.50", and timePer 0.3 gives 3.333… so
            // "3.33". In this method the text is only logged.
            frameRateText = Double.valueOf(frameRate).intValue() + "." + Double.valueOf(frameRate*10 % 10).intValue() +
                    Double.valueOf(frameRate*100 % 10).intValue();

            ALog.e("frameRate:" + frameRate);
            ALog.e("strRate:" + frameRateText);
        }catch (Exception e) {

            return;
        }

        String imgFolder = StrUtils.format("{}{}video-album", cacheFolder, File.separator);
        // The video-album folder under cacheFolder is removed and recreated; mkdir makes only that
        // last level, so cacheFolder must already exist.
        MyFileUtils.deleteDir(imgFolder);

        File file = new File(imgFolder);
        file.mkdir();



        List<String> clipList = new ArrayList<>();
        List<FFmpegCmdEntity> cmdList = new ArrayList<>();
        // One clip per image in list order; clipList keeps the same order, which becomes the order
        // of the images in the joined video.
        for (int i = 0; i < imageList.size(); i++) {
            List<String> cmd = new ArrayList<>();
            cmd.add("ffmpeg");
            cmd.add("-loop");
            cmd.add("1"); // loop一直播放
            cmd.add("-i");
            cmd.add(imageList.get(i));
            cmd.add("-c:v");
            cmd.add("libx264");
            // Each clip is scaled to size with square pixels here, so the final join needs no -s of
            // its own and concat gets inputs of one shape.
            cmd.add("-vf");
            cmd.add(StrUtils.format("scale={},setsar=1", size.replace("x", ":")));
            // Placed after the input, -t is an output option here: it stops writing at clipTime,
            // while the -loop 1 input on its own would never end.
            cmd.add("-t");
            // Seconds to whole milliseconds by truncation: timePer 2.5 gives 2500, 0.3333 gives
            // 333; the entity reuses this value.
            int clipTime = (int) (timePer * 1000);
            cmd.add(MusicTimeUtils.intToFfmpeg(clipTime)); // 输入视频时间
            cmd.add("-pix_fmt");
            cmd.add("yuv420p");


            // Each clip is written at 30 fps.
            cmd.add("-r");
            cmd.add("30");

            // A fresh random name per clip keeps the clips of one run apart in cacheFolder.
            String outPath = MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "mp4");
            clipList.add(outPath);
            cmd.add("-y");
            cmd.add(outPath);

            FFmpegCmdEntity entity = new FFmpegCmdEntity(cmd.toArray(new String[0]), clipTime);
            cmdList.add(entity);
        }



        List<String> concatCmd = new ArrayList<>();
        concatCmd.add("ffmpeg");
        // Clips become inputs 0 to n-1 and the audio becomes input n, so the [i:v] labels below
        // refer only to clips.
        for (String clipPath : clipList) {
            concatCmd.add("-i");
            concatCmd.add(clipPath);
        }
        concatCmd.add("-i");
        concatCmd.add(audioPath);

        concatCmd.add("-filter_complex");
        String chainName = "";
        for (int i = 0; i < clipList.size(); i++) {

            // With two clips the chain ends as [0:v][1:v]concat=n=2:v=1:a=0, one video stream out
            // and no audio from the concat filter.
            chainName = StrUtils.format("{}[{}:v]",chainName, i);
        }
        chainName = StrUtils.format("{}concat=n={}:v=1:a=0",chainName, clipList.size());
        concatCmd.add(chainName);


        // -shortest ends the output with its shortest stream, and -t caps it at the audio length
        // in milliseconds; no -s is given, so the output keeps the size the clips were scaled to.
        concatCmd.add("-shortest");
        concatCmd.add("-t");
        concatCmd.add(MusicTimeUtils.intToFfmpeg(MediaUtils.getDurationByPath(audioPath))); // 输入视频时间


        concatCmd.add("-y");
        concatCmd.add(videoPath);

        // The join is appended last, after every clip command whose file it reads, and its length
        // is the same audio duration as its -t.
        FFmpegCmdEntity entity = new FFmpegCmdEntity(concatCmd.toArray(new String[0]), MediaUtils.getDurationByPath(audioPath));
        cmdList.add(entity);

        FFmpegBase.runCmdList(cmdList, onFFmpegRunListener);

    }



    /**
     * 将图片重新命名，复制至图片文件夹下
     */
    private static void copyImage (List<String> imageList, String imgFolder, OnStringListener onStringListener) {
        // The copying runs inside an XyObservable task; finish hands null to the listener rather
        // than a path.
        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {

                for (int i = 0; i < imageList.size(); i++) {

                    // Each target name comes from the index i formatted with the SSS pattern, and
                    // every copy gets a .jpg extension whatever the source format.
                    String name = DateUtil.long2String(i, "SSS");
                    String targetPath = StrUtils.format("{}{}{}.jpg",imgFolder, File.separator, name);

                    MyFileUtils.copyFile(imageList.get(i), targetPath);
                }

            }

            @Override
            public void finish(String data) {
                onStringListener.callback(null);
            }
        });

    }

}
