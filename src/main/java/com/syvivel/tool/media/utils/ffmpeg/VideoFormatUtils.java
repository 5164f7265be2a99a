package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.popup.ProgressPopup;

import java.util.ArrayList;
import java.util.List;

public class VideoFormatUtils {
    

    /**
     * 转换文件格式
     * @param activity       上下文
     * @param inputPath      输入文件路径
     * @param outputPath     输出文件路径
     * @param durationMillis 总时长，单位毫秒
     * @param size           分辩率，例：720x1280
     * @param frameRate      帧率，例：30
     * @param onStringListener           回调
     */
    public static void convert(Activity activity, String inputPath, String outputPath, long durationMillis, String size, Integer frameRate,Integer quality, OnStringListener onStringListener) {

        // The popup shows before any progress arrives.
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();

        convert(inputPath, outputPath, durationMillis, size, frameRate, quality, new OnFFmpegRunListener() {
            @Override
            public void progress(int progress, int allTime) {

                // Values are the current and total times, matching durationMillis.
                ALog.e("返回进度：{}、{}", progress, allTime);
                progressPopupWindow.setPercent(progress, allTime);
            }

            @Override
            public void onFinish() {
                progressPopupWindow.dismiss();

                // The listener may be null; success then only closes the popup.
                if (XyObjUtils.isNotEmpty(onStringListener)) {

                    onStringListener.callback(outputPath);
                }
            }
            @Override
            public void onCancel() {

                progressPopupWindow.dismiss();
            }
            @Override
            public void onError(String msg) {

                progressPopupWindow.dismiss();
                // Errors are shown as a toast, and the listener is not called.
                ToastUtils.showToast(activity, msg);
            }
        });

    }

    /**
     * 3gp : ffmpeg -i test.mp4 -acodec aac -ab 64k -vcodec mpeg4 -b:v 400k -r 23.976 out_06.3gp
     * 音频 -acodec aac -ab 64k    (64k)
     * 视频 -vcodec mpeg4 -b:v 400k -r 23.976    (400k 23.976)
     * 画质 -q 0(超级高画质)-9(低劣画质) 没怎么看到变化
     * @param inPath
     * @param outPath
     * @param durationMillis
     * @param size 960x540
     * @param frameRate 受大小限制
     * @param onFFmpegRunListener
     */
    public static void convert(String inPath, String outPath, long durationMillis, String size, Integer frameRate,Integer quality, OnFFmpegRunListener onFFmpegRunListener) {


        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-i");
        cmd.add(inPath);

        if (StrUtils.isNotEmpty(size)) {

            cmd.add("-vf");
            // Converts "720x1280" to "scale=720:1280"; every x is replaced.
            cmd.add(StrUtils.format("scale={}", size.replaceAll("x", ":")));
        }

        if (XyObjUtils.isNotEmpty(frameRate)) {

            cmd.add("-r");
            cmd.add(String.valueOf(frameRate));
        }


        // For .3gp, this preset's -r 23.976 comes after any frameRate given above and takes its
        // place.
        if (outPath.endsWith(".3gp")) {
            cmd.add("-acodec");
            cmd.add("aac");
            cmd.add("-ab");
            cmd.add("64k");
            cmd.add("-vcodec");
            cmd.add("mpeg4");
            cmd.add("-b:v");
            cmd.add("400k");
            cmd.add("-r");
            cmd.add("23.976");
        }


        // A null quality leaves the encoder's default.
        if (XyObjUtils.isNotEmpty(quality)) {

            cmd.add("-q");
            cmd.add(String.valueOf(quality));
        }


        // ffmpeg maps no muxer to ".rmvb", so the RealMedia muxer is named
        if (outPath.endsWith(".rmvb")) {
            cmd.add("-f");
            cmd.add("rm");
        }
        cmd.add("-y");
        cmd.add(outPath);


        // durationMillis, narrowed to int, is the progress total.
        FFmpegBase.runCmdByList(cmd, (int) durationMillis, onFFmpegRunListener);
    }

}
