/*
 * Cuts a time range out of an audio file in one of two ways. The PCM route decodes the source to a
 * cache PCM file through MusicFormatUtils.toPcm, then copies a byte range of it on a background
 * task, where the range comes from the millisecond times at 48000 samples per second and 4 bytes
 * per frame; cutToPcmByProgress wraps that route with a progress popup. The ffmpeg route builds an
 * argument list with -ss, -t, optional afade filters and optional stream copy, and hands it to
 * FFmpegBase.runCmd. cut shows a popup and checks the output file, while cutByNormal passes events
 * straight to the caller's listener; both reject bad input with a toast before any command starts.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MusicTimeUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * 音频截取
 *
 */
public class MusicCutUtils {


    /**
     * 根据时间值截取音乐，如果有进度则带进度
     *
     * @param startTime      开始时间
     * @param stopTime       结束时间
     * @param onStringListener 回调路径
     */
    public static void cutToPcmByProgress(Activity activity, MusicEntity musicEntity, int startTime, int stopTime, String cacheDir, OnStringListener onStringListener) {
        // The popup starts at 0 of 1 so it shows an empty bar until the first progress event
        // arrives.
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.setPercent(0, 1);
        progressPopup.showForAlpha();
        String uuid = UUID.randomUUID().toString();
        // This path is the cut result handed to the callback; cutToPcm makes its own separate
        // intermediate PCM file under another random name.
        String cachePcm = StrUtils.format("{}{}{}.pcm", cacheDir, File.separator, uuid);
        // Progress from both stages feeds the popup; only onFinish calls onStringListener, so on
        // cancel or error the popup closes and the caller gets no path.
        MusicCutUtils.cutToPcm(musicEntity, cachePcm, cacheDir, startTime, stopTime, new OnFFmpegRunListener() {

            @Override
            public void progress(int time, int duration) {
                progressPopup.setPercent(time, duration);
            }

            @Override
            public void onFinish() {
                progressPopup.dismiss();
                onStringListener.callback(cachePcm);
            }

            @Override
            public void onCancel() {
                progressPopup.dismiss();
            }

            @Override
            public void onError(String err) {
                progressPopup.dismiss();
            }
        });
    }

    /**
     * 根据时间值截取音乐，先转成PCM格式再按字节截取
     *
     * @param startTime        截取到的开始时间，单位ms
     * @param endTime          截取到的结束时间，单位ms
     * @param onFFmpegRunListener   截取回调
     */
    public static void cutToPcm(MusicEntity musicEntity, String outPcm, String cacheDir, int startTime, int endTime, OnFFmpegRunListener onFFmpegRunListener) {
        String uuid = UUID.randomUUID().toString();
        // Intermediate file holding the whole source decoded to PCM; the cut bytes are later
        // copied from it into outPcm.
        String cachePcm = StrUtils.format("{}{}{}.pcm", cacheDir, File.separator, uuid);

        MusicFormatUtils.toPcm(musicEntity, cachePcm, null, new OnFFmpegRunListener() {

            @Override
            public void progress(int time, int duration) {
                // Decoding reports against three times its duration, so this first stage fills at
                // most a third of the caller's bar.
                onFFmpegRunListener.progress(time, duration * 3);
            }

            @Override
            public void onFinish() {
                ALog.e("转换成PCM成功");
                long start = 0;//开始截取
                long duration = 0;//持续的文件大小

                int cutTime = endTime - startTime;
                // Times become byte offsets: startTime 1500 ms gives 1500 * 48000 / 1000 * 4 =
                // 288000 bytes. The 48000L makes the multiply long, so it cannot overflow int for
                // long tracks.
                start = startTime * 48000L / 1000 * (2 * 2);//48000采样率 1秒钟文件大小，乘以立体声左右相加所以4字节
                duration = cutTime * 48000L / 1000 * (2 * 2);
                File file = new File(cachePcm);
                long length = file.length();
                // Clamps the range to the file end: with a 1000000-byte file, start 288000 and
                // duration 800000, duration becomes 712000.
                if ((start + duration) > length) {
                    //超出文件末尾时只截取到文件末尾
                    duration = length - start;
                }

                ALog.e("开始：{}；持续：{}；文件总大小：{}", start, duration, length);
                // The byte copy runs on cutFile's background task, and its events are relayed to
                // the caller's listener.
                cutFile(cachePcm, outPcm, start, duration, new OnFFmpegRunListener() {

                    @Override
                    public void progress(int time, int duration) {
                        // Here duration is the byte total of the copy, so the reported value runs
                        // from one half to all of twice that total, placing this stage in the
                        // upper half of the bar.
                        onFFmpegRunListener.progress(time + duration, duration * 2);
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
                    public void onError(String err) {
                        onFFmpegRunListener.onError(err);
                    }
                });
            }

            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String err) {
                onFFmpegRunListener.onError(err);
            }
        });
    }

    /**
     * 按字节截取文件
     * @param oldFile 源文件
     * @param newFile 新文件
     * @param start 跳过的字节数
     * @param duration 截取的字节数
     */
    private static void cutFile(String oldFile, String newFile, long start, long duration, OnFFmpegRunListener onFFmpegRunListener) {
        // The copy runs inside an XyObservable task; the progress, finish and error overrides
        // below relay to the listener only when it is not empty.
        XyObservable.addTaskNotFinish(new XyCallBack() {

            @Override
            public void run() {
                try {
                    // A missing source ends the task through setError before any stream is opened.
                    if (MyFileUtils.isNotFile(oldFile)){
                        setError("文件不存在");
                        return;
                    }
                    InputStream is = new FileInputStream(oldFile);
                    OutputStream outputStream = new FileOutputStream(newFile);

                    //装载 字节源文件 的数组
                    byte[] buf;
                    //已读取的字节数
                    int haveReadByte = 0;
                    //每次读取的字节数
                    int byteread;
                    //跳过该字节源文件的前面多少字节，而不用去读取
                    is.skip(start);
                    // Reads in 200 KB blocks after skipping start bytes. With duration 300000, the
                    // first 204800-byte block is written whole; the second brings the count to
                    // 409600, so only 300000 - 204800 = 95200 bytes of it are written and the loop
                    // stops.
                    while (true) {
                        buf = new byte[1024 * 200];
                        //每次读取的字节数
                        byteread = is.read(buf);
                        if (byteread == -1) {
                            break;
                        }
                        // Progress is reported with the count from before this block is added, so
                        // it trails the bytes actually read by one block.
                        setProgress(haveReadByte,duration,0);
                        //已读取的字节数
                        haveReadByte += byteread;
                        if (haveReadByte <= duration) {
                            //直接将 字节源文件 的字节数组 输出到 新建的文件中
                            outputStream.write(buf, 0, byteread);
                        } else {
                            //只写入到截取长度为止
                            outputStream.write(buf, 0, (int) (duration- (haveReadByte - byteread)));
                            break;
                        }
                    }
                    outputStream.flush();
                    outputStream.close();
                    is.close();
                    File file = new File(newFile);
                    // The result is treated as failed only when the output falls more than 1000
                    // bytes short of duration, for instance when the source ends before the range
                    // does.
                    if (file.length() < (duration - 1000)) {
                        ALog.e("剪切失败，文件剪切失败");
                        setError("文件剪切失败");
                    } else {
                        setFinish();
                    }
                } catch (Exception e) {
                    // Any exception from opening, skipping, reading or writing is reported as its
                    // toString text.
                    setError(e.toString());
                }
            }

            @Override
            public void progress(long progress, long total, long arg2) {
                if (XyObjUtils.isNotEmpty(onFFmpegRunListener)){
                    onFFmpegRunListener.progress((int) progress,(int)total);
                }
            }

            @Override
            public void finish(String str) {
                if (XyObjUtils.isNotEmpty(onFFmpegRunListener)){
                    onFFmpegRunListener.onFinish();
                }
            }

            @Override
            public void error(String errorMsg) {
                if (XyObjUtils.isNotEmpty(onFFmpegRunListener)){
                    onFFmpegRunListener.onError(errorMsg);
                }
            }
        });
    }

    /**
     * 音乐剪切
     *
     * @param musicEntity     音频实体类
     * @param outPath  输出路径
     * @param copyCodec  非wav格式且无淡入淡出时是否直接复制编码
     * @param startTime  开始时间，单位ms
     * @param stopTime   结束时间，单位ms
     * @param fadeInTime       淡入
     * @param fadeOutTime      淡出
     */
    public static void cut(Activity activity, MusicEntity musicEntity, String outPath, boolean copyCodec, int startTime, int stopTime, int fadeInTime, int fadeOutTime, OnStringListener onStringListener) {
        // Each check toasts and returns without showing the popup or calling onStringListener.
        if (startTime >= stopTime) {
            ToastUtils.showToast(activity,"剪切失败，开始时间大于结束时间");
            return;
        }
        // An existing but empty source file is rejected too.
        if (MyFileUtils.isNotFile(musicEntity.getPath()) || new File(musicEntity.getPath()).length() <= 0){
            ToastUtils.showToast(activity,"剪切失败，文件不存在或已失效");
            return;
        }
        // The fades must fit inside the cut: for a 3000 ms cut, fade-in 2000 and fade-out 1500 sum
        // to 3500 and are rejected.
        if (fadeInTime + fadeOutTime > 0 && fadeInTime + fadeOutTime > stopTime - startTime) {
            ToastUtils.showToast(activity,"剪切失败，剪辑时间不能小于淡入淡出时间之和");
            return;
        }

        ProgressPopup percentPopupWindow = new ProgressPopup(activity);
        percentPopupWindow.setToastTxt("正在剪切");
        percentPopupWindow.show();

        // -ss comes after -i, so it acts as an output option, and -t takes the cut length, not the
        // stop time.
        String ss = MusicTimeUtils.intToFfmpeg(startTime);//音乐开始切割的时间
        int t = stopTime - startTime;//持续时间  单位ms
        String ffTimeByTime = MusicTimeUtils.intToFfmpeg(t);
        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(musicEntity.getPath());
        list.add("-ss");
        list.add(ss);//剪切时间
        list.add("-t");
        list.add(ffTimeByTime);
        // Both fades go into one -af value joined by a comma. Fade times are in seconds from
        // startTime and stopTime: startTime 5000 with fade-in 2000 gives st 5 and d 2, and
        // stopTime 20000 with fade-out 3000 starts the fade-out at 17.
        if (fadeInTime > 0 && fadeOutTime > 0) {
            list.add("-af");
            list.add(StrUtils.format("afade=t=in:st={}:d={},afade=t=out:st={}:d={}", startTime / 1000f, fadeInTime / 1000f, (stopTime - fadeOutTime) / 1000f, fadeOutTime / 1000f));
        } else {
            // With a single fade only one -af pair is added.
            if (fadeInTime > 0) {
                list.add("-af");
                list.add(StrUtils.format("afade=t=in:st={}:d={}", startTime / 1000f, fadeInTime / 1000f));
            }
            if (fadeOutTime > 0) {
                list.add("-af");
                list.add(StrUtils.format("afade=t=out:st={}:d={}", (stopTime - fadeOutTime) / 1000f, fadeOutTime / 1000f));
            }
        }
        // Stream copy is skipped for wav sources even when copyCodec is requested, and with a fade,
        // since a filtered stream must be encoded. Because the check is on the path suffix and is
        // case-sensitive, "WAV" still gets stream copy.
        if (copyCodec && fadeInTime <= 0 && fadeOutTime <= 0 && !musicEntity.getPath().endsWith("wav")){
            list.add("-c");
            list.add("copy");
        }
        list.add("-y");
        list.add(outPath);

        // The cut length t in ms goes to runCmd along with the arguments.
        FFmpegBase.runCmd(list.toArray(new String[list.size()]), t, new OnFFmpegRunListener() {

            @Override
            public void progress(int progress, int total) {
                percentPopupWindow.setPercent(progress, total);
            }

            @Override
            public void onFinish() {
                percentPopupWindow.dismiss();
                // The output is read back to confirm the cut: a null entity, a non-positive time
                // or size, or a missing file shows the failure popup instead of calling
                // onStringListener.
                MusicEntity initMusic = MediaUtils.initMusic(outPath);
                ALog.e("剪切结果：" + new Gson().toJson(initMusic));
                if (XyObjUtils.isEmpty(initMusic) || Objects.requireNonNull(initMusic).getTime() <= 0 || initMusic.getSize() <= 0 || MyFileUtils.isNotFile(outPath)){
                    ToastPopup toastPopup = new ToastPopup(activity);
                    toastPopup.setContent("剪切失败","检测到剪切失败，您可以点击“格式化音乐”按钮或者是转换一下音乐格式之后再重新剪切（可以是任意格式，反正转换一下就好）。");
                    toastPopup.show();
                } else {
                    onStringListener.callback(outPath);
                }
            }

            // On cancel or error only the popup is closed; onStringListener is not called.
            @Override
            public void onCancel() {
                percentPopupWindow.dismiss();
                ALog.e("任务取消");
            }

            @Override
            public void onError(String err) {
                percentPopupWindow.dismiss();
            }
        });
    }


    /**
     * 普通剪切，结果通过listener回调；wav格式不直接复制编码
     *
     * @param musicEntity     音频实体类
     * @param outPath  输出路径
     */
    public static void cutByNormal(Activity activity, MusicEntity musicEntity, String outPath, boolean copyCodec, int startTime, int stopTime, int fadeInTime, int fadeOutTime, OnFFmpegRunListener listener) {
        // Validation is the same as in cut; on failure a toast is shown and the listener gets no
        // event at all.
        if (startTime >= stopTime) {
            ToastUtils.showToast(activity,"剪切失败，开始时间大于结束时间");
            return;
        }
        if (MyFileUtils.isNotFile(musicEntity.getPath()) || new File(musicEntity.getPath()).length() <= 0){
            ToastUtils.showToast(activity,"剪切失败，文件不存在或已失效");
            return;
        }
        if (fadeInTime + fadeOutTime > 0 && fadeInTime + fadeOutTime > stopTime - startTime) {
            ToastUtils.showToast(activity,"剪切失败，剪辑时间不能小于淡入淡出时间之和");
            return;
        }

        // The argument list matches the one built in cut, stream copy rule included.
        String ss = MusicTimeUtils.intToFfmpeg(startTime);//音乐开始切割的时间
        int t = stopTime - startTime;//持续时间  单位ms
        String ffTimeByTime = MusicTimeUtils.intToFfmpeg(t);
        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(musicEntity.getPath());
        list.add("-ss");
        list.add(ss);//剪切时间
        list.add("-t");
        list.add(ffTimeByTime);
        if (fadeInTime > 0 && fadeOutTime > 0) {
            list.add("-af");
            list.add(StrUtils.format("afade=t=in:st={}:d={},afade=t=out:st={}:d={}", startTime / 1000f, fadeInTime / 1000f, (stopTime - fadeOutTime) / 1000f, fadeOutTime / 1000f));
        } else {
            if (fadeInTime > 0) {
                list.add("-af");
                list.add(StrUtils.format("afade=t=in:st={}:d={}", startTime / 1000f, fadeInTime / 1000f));
            }
            if (fadeOutTime > 0) {
                list.add("-af");
                list.add(StrUtils.format("afade=t=out:st={}:d={}", (stopTime - fadeOutTime) / 1000f, fadeOutTime / 1000f));
            }
        }
        if (copyCodec && fadeInTime <= 0 && fadeOutTime <= 0 && !musicEntity.getPath().endsWith("wav")) {
            list.add("-c");
            list.add("copy");
        }
        list.add("-y");
        list.add(outPath);
        // Unlike cut, there is no popup and no check of the output; runCmd's events go straight to
        // listener.
        FFmpegBase.runCmd(list.toArray(new String[list.size()]), t, listener);
    }


}
