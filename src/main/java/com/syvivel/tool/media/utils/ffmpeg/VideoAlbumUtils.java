/*
 * Builds a slideshow video from images and an optional audio file with one ffmpeg command. The
 * picture input is either a GIF made from the images or the images themselves read as a numbered
 * .jpg sequence. album works out the frame rate text and the target length, builds the command,
 * and prepares its input: GifEncodedUtils.createGif when useGif is set, copyImage otherwise. It
 * runs the command through FFmpegBase.runCmdByList only from that step's callback. albumByProgress
 * shows a ProgressPopup around album and hands back videoPath only when the run finishes.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.ImageUtils;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.entity.SizeEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.GifEncodedUtils;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoAlbumUtils {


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


        // Images per second for the sequence input: with timePer 2 each image is read at 0.5 fps,
        // so each stays on screen 2 s.
        double frameRate = 1.0 / timePer;

        String frameRateText = "";
        try {
            // Truncated to two decimals for -framerate: timePer 3 gives 0.333… and the text
            // "0.33", so each image in fact lasts about 3.03 s; timePer 0.25 gives "4.00".
            frameRateText = Double.valueOf(frameRate).intValue() + "." + Double.valueOf(frameRate*10 % 10).intValue() +
            Double.valueOf(frameRate*100 % 10).intValue();

            ALog.e("frameRate:" + frameRate);
            ALog.e("strRate:" + frameRateText);
        }catch (Exception e) {

            return;
        }

        String imgFolder = StrUtils.format("{}{}video-album", cacheFolder, File.separator);
        // Clearing the folder first keeps leftover numbered images from an earlier run out of the
        // %03d.jpg sequence; mkdir makes only the last level, so cacheFolder must exist.
        MyFileUtils.deleteDir(imgFolder);

        File file = new File(imgFolder);
        file.mkdir();

                String uuid = UUID.randomUUID().toString();
                String tempGifPath = StrUtils.format("{}{}{}.gif", cacheFolder, File.separator, uuid); // 生成的gif路径，中间过度需要
                // Fallback length when there is no audio file. The product is cut to whole seconds
                // before the ×1000, so 3 images at 1.5 s give 4.5 → 4 → 4000 ms.
                int videoTime = (int) (imageList.size() * timePer) * 1000;
                if (MyFileUtils.isFile(audioPath)) {

                    // With an audio file its length wins, so the looping pictures are cut to the
                    // music's length.
                    videoTime = MediaUtils.getDurationByPath(audioPath); // 获取mp3时间
                }


                List<String> cmd = new ArrayList<>();
                cmd.add("ffmpeg");
                // -stream_loop -1 repeats the picture input endlessly; -shortest and -t below are
                // what end the output.
                cmd.add("-stream_loop");
                cmd.add("-1");

                if (useGif) {

                    cmd.add("-i");
                    cmd.add(tempGifPath);
                }else {

                    // -framerate sets how fast the numbered images are read, which gives each one
                    // its timePer on screen.
                    cmd.add("-framerate");
                    cmd.add(frameRateText);
                    cmd.add("-i");
                    // Reads a sequence of three-digit zero-padded .jpg names from imgFolder in
                    // numeric order.
                    cmd.add(StrUtils.format("{}/%03d.jpg", imgFolder));
                }


                // Without an audio file the video runs for the fallback length, silent.
                if (MyFileUtils.isFile(audioPath)) {
                    cmd.add("-i");
                    cmd.add(audioPath);
                }
                cmd.add("-c:v");
                cmd.add("libx264");
                cmd.add("-c:a");
                cmd.add("aac");
                cmd.add("-s");
                cmd.add(size);
                cmd.add("-pix_fmt");
                cmd.add("yuv420p");
                cmd.add("-r");
                cmd.add("30");
                // -shortest ends with the shorter of the looped pictures and the audio, and -t
                // caps the length at videoTime in milliseconds.
                cmd.add("-shortest");
                cmd.add("-t");
                cmd.add(MusicTimeUtils.intToFfmpeg(videoTime)); // 输入视频时间
                cmd.add("-y");

                cmd.add(videoPath);

                // Logs the image count and the full argument list before anything runs.
                ALog.e("图片个数：{}", imageList.size());
                ALog.e("命令：{}", cmd.toString());
                // A copy is needed because videoTime is reassigned and cannot be captured by the
                // callbacks below.
                int totalTimes = videoTime;
                if (useGif) {

                    // The GIF takes the width and height of the first image; an empty imageList
                    // makes get(0) throw here.
                    SizeEntity entity = ImageUtils.getBitmapSize(imageList.get(0));

                    GifEncodedUtils.createGif(imageList, tempGifPath, entity.getWidth(), entity.getHeight(), timePer, new OnStringListener() {
                        @Override
                        public void callback(String gifPath) {

                            // The command already points at tempGifPath, but it runs only after the
                            // gif has been written.
                            FFmpegBase.runCmdByList(cmd, totalTimes, onFFmpegRunListener);
                        }
                    });

                }else {

                    // Otherwise the images are first copied into imgFolder, and the command runs
                    // only once that copy reports back.
                    copyImage(imageList, imgFolder, new OnStringListener() {
                        @Override
                        public void callback(String data) {
                            FFmpegBase.runCmdByList(cmd, totalTimes, onFFmpegRunListener);
                        }
                    });
                }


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
