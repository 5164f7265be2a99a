/*
 * Joins several audio files into one output. Each file is decoded to raw PCM, the PCM bytes are
 * concatenated, the result is wrapped in a WAV header, and that WAV is re-encoded to outputPath.
 * The Activity overload shows a ProgressPopup and turns listener events into popup updates, an
 * error toast, or a success callback carrying the output path. The core overload runs three stages
 * strictly in sequence, and each stage is started from the previous stage's finish callback.
 * Cancel and error from any stage go to the one caller listener, and every intermediate file goes
 * to cacheFolder under a random UUID name.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.PcmToWavUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MusicComposeByStabilizeUtils {

    /**
     * The popup is shown before any work starts and is dismissed on every outcome. Only success
     * calls listener, and it passes outputPath because the result is written there.
     */
    public static void compose(Activity activity, List<MusicEntity> list, String outputPath, String cacheFolder, OnStringListener listener) {
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.show();

        compose(list, outputPath, cacheFolder, new OnFFmpegRunListener() {

            @Override
            public void progress(int current, int total) {
                progressPopup.setPercent(current, total);
            }

            @Override
            public void onFinish() {
                progressPopup.dismiss();
                listener.callback(outputPath);
            }

            @Override
            public void onCancel() {
                progressPopup.dismiss();
            }

            @Override
            public void onError(String message) {
                progressPopup.dismiss();
                // The failure reason from the inner stages goes into the toast text rather than to
                // listener, so callers hear only about success.
                ToastUtils.showToast(activity, StrUtils.format("合成失败：{}", message));
            }
        });
    }
    /**
     * 多音乐拼接
     * 先将每首音乐转为PCM片段并拼接，再将拼接后的PCM文件处理为WAV文件，最后转为输出格式
     * @param list
     * @param outputPath
     * @param cacheFolder
     * @param onFFmpegRunListener
     */
    public static void compose(List<MusicEntity> list,
                               String outputPath,
                               String cacheFolder, OnFFmpegRunListener onFFmpegRunListener) {
        List<String> outputList = new ArrayList<>();
        // Every entry is checked before any conversion starts. The first null or empty entity, or
        // missing file, aborts with its 1-based position (a bad third item reports 3), and nothing
        // is written.
        for (int i = 0; i < list.size(); i++) {
            if (XyObjUtils.isEmpty(list.get(i))
                    || MyFileUtils.isNotFile(list.get(i).getPath())) {
                onFFmpegRunListener.onError(StrUtils.format("合成失败，第{}首音乐，文件不存在", i + 1));
                return;
            }
            // Each PCM target is kept at the same index as its source, so mergeFiles later joins
            // the decoded pieces in list order.
            outputList.add(MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "pcm"));
        }
        // All inputs are decoded with the same default bit rate, sampling rate and channel count.
        // Raw PCM can only be concatenated when every piece shares one sample format, and the WAV
        // header below is written with those same defaults.
        MusicFormatUtils.toPcmOfList(list, outputList, null, FormatConfig.DEFAULT_BIT_RATE, FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, new OnFFmpegRunListener() {
            @Override
            public void progress(int current, int total) {
                // Decoding progress is scaled by three. With total 100 and current 50 the caller
                // sees 50 of 300, about 17%.
                onFFmpegRunListener.progress(current, total * 3);
            }

            @Override
            public void onFinish() {
                String allPcm = MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "pcm");
                String allWav = MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "wav");
                // The merge and the WAV wrap are plain file I/O and run as one task. The WAV must
                // be complete before the final conversion reads its duration.
                XyObservable.addTaskNotFinish(new XyCallBack() {

                    @Override
                    public void run() {
                        try {
                            MyFileUtils.mergeFiles(outputList, allPcm);
                            new PcmToWavUtils(FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, FormatConfig.DEFAULT_BIT_SIZE).convertToWave(allPcm, allWav);
                        } catch (IOException e) {
                            // An IOException is handed to setError and the task returns before
                            // setFinish, so the output encode is not started.
                            setError(e.toString());
                            return;
                        }
                        setFinish();
                    }

                    @Override
                    public void finish(String result) {
                        // The duration is read from the freshly written WAV and passed as the
                        // expected length of the final encode.
                        MusicFormatUtils.convert(allWav, outputPath, MediaUtils.getDurationByPath(allWav), FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_BIT_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, new OnFFmpegRunListener() {
                            @Override
                            public void progress(int current, int total) {
                                // The final encode is mapped onto the upper half of the bar.
                                // Current 50 of total 100 becomes 150 of 200, which is 75%.
                                onFFmpegRunListener.progress(current + total, total * 2);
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

                    @Override
                    public void error(String message) {
                        onFFmpegRunListener.onError(message);
                    }
                });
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
}
