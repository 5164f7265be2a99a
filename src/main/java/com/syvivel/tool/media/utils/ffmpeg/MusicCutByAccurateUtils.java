/*
 * Cuts a time range out of an audio file to the exact sample. The file is decoded to raw PCM,
 * exactly the bytes between the start and stop offsets are copied, and the copy is wrapped in a
 * WAV header at outputPath. The first stage is the ffmpeg decode through MusicFormatUtils.toPcm,
 * and byte slicing plus WAV writing happen inside its finish callback. Success is judged by the
 * output file existing with a non-zero length. The Activity overload adds a ProgressPopup, an
 * error toast and an output-path callback on success.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.PcmToWavUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MusicCutByAccurateUtils {

    /**
     * 精确裁剪音乐
     *
     * @param entity             -- 音乐文件
     * @param outputPath         -- 输出音乐文件路径
     * @param cacheFolder        -- 文件夹路径，用于存储临时文件
     * @param startTime          -- 开始时间
     * @param stopTime           -- 结束时间
     * @param onFFmpegRunListener
     */
    public static void cut(MusicEntity entity,
                           String outputPath,
                           String cacheFolder,
                           final int startTime,
                           final int stopTime,
                           final OnFFmpegRunListener onFFmpegRunListener) {
        // Zero-length files are refused as well as missing ones. Start must be strictly before
        // stop, so an empty range is also an error.
        if (MyFileUtils.isNotFile(entity.getPath()) || new File(entity.getPath()).length() <= 0) {
            onFFmpegRunListener.onError("文件不存在或已失效");
            return;
        }
        if (startTime >= stopTime) {
            onFFmpegRunListener.onError("开始时间大于结束时间");
            return;
        }
        // Two temporary PCM files are used: the first holds the full decode and the second holds
        // only the cut slice.
        String cachePcm1 = MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "pcm");
        String cachePcm2 = MyFileUtils.getNoRepeatPath(cacheFolder, UUID.randomUUID().toString(), "pcm");
        List<String> fileList = new ArrayList<>();
        fileList.add(cachePcm1);

        //转成PCM文件,因为压缩格式的截取会有误差
        MusicFormatUtils.toPcm(entity, cachePcm1, null, new OnFFmpegRunListener() {
            @Override
            public void progress(int current, int total) {
                // Inflating total by 1% keeps the decode from ever showing full. Total 1000
                // becomes 1010, so decoding peaks at about 99%.
                onFFmpegRunListener.progress(current, total + total / 100);
            }

            @Override
            public void onFinish() {
                // 48000Hz、双声道、16位：每毫秒 48 帧，每帧 4 字节
                long start = startTime * 48000L / 1000L * 4L;
                // For startTime 1500 and stopTime 4000, start is 1500*48000/1000*4 = 288000 bytes
                // and duration is 2500*48*4 = 480000 bytes. Multiplying before dividing keeps
                // whole milliseconds exact and the offsets 4-byte aligned. These offsets are only
                // right if toPcm produced that layout, and the WAV header below uses the
                // FormatConfig defaults, which must describe the same layout.
                long duration = (stopTime - startTime) * 48000L / 1000L * 4L;
                long totalSize = new File(cachePcm1).length();
                //防止超界
                if (start + duration > totalSize) {
                    // A stop time past the decoded end is clamped so the slice ends at the last
                    // byte. For a 960000-byte file with start 800000 and duration 480000, duration
                    // becomes 160000.
                    duration = totalSize - start;
                }

                ALog.e("开始：{}；持续：{}；文件总大小：{}", start, duration, totalSize);

                if (new File(cachePcm1).length() < start + duration) {
                    ALog.e("剪切失败，文件转换失败");
                    return;
                }
                try {
                    InputStream in = new FileInputStream(cachePcm1);
                    OutputStream out = new FileOutputStream(cachePcm2);
                    // Bytes before the start offset are skipped, so copying begins at the first
                    // frame of the range.
                    in.skip(start);

                    byte[] buffer;
                    int count;
                    int sum_count = 0;

                    while (true) {
                        // Data is read in 200 KiB chunks, and sum_count tracks the bytes read
                        // since the start offset.
                        buffer = new byte[1024 * 200];
                        count = in.read(buffer);
                        if (count == -1) {
                            break; // 全部读取完毕
                        }
                        sum_count += count;
                        if (sum_count > duration) {
                            //如果大于，则只需要写入部分字节
                            out.write(buffer, 0, (int) (duration - (sum_count - count)));
                            break;
                        } else {
                            out.write(buffer, 0, count);
                        }
                    }

                    out.flush();
                    out.close();
                    in.close();
                    // A slice up to 1000 bytes shorter than requested is still accepted.
                    if (new File(cachePcm2).length() < duration - 1000) {
                        ALog.e("剪切失败，文件剪切失败");
                        return;
                    }
                    //将PCM转为WAV
                    new PcmToWavUtils(FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, FormatConfig.DEFAULT_BIT_SIZE).convertToWave(cachePcm2, outputPath);
                } catch (Exception e) {
                    ALog.e("剪切失败：{}", e.toString());
                    // This onError is the anonymous listener's own method, so the fixed message
                    // reaches the caller's listener through its forwarding.
                    onError("剪切失败");
                    return;
                }
                // Success requires outputPath to exist and be non-empty; anything else is reported
                // as an error.
                if (!MyFileUtils.isNotFile(outputPath) && new File(outputPath).length() > 0) {
                    onFFmpegRunListener.onFinish();
                } else {
                    ALog.e("剪切失败，PCM转wav失败");
                    onFFmpegRunListener.onError("PCM转wav失败");
                }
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

    /**
     * The popup starts at 0 of 1 so it shows an empty bar before the first progress event.
     */
    public static void cut(Activity activity, MusicEntity entity, String outputPath, String cacheFolder, final int startTime, final int stopTime, final OnStringListener onStringListener) {
        ProgressPopup progressPopup = new ProgressPopup(activity);
        progressPopup.setToastTxt("正在剪切");
        progressPopup.setPercent(0, 1);
        progressPopup.showForAlpha();

        cut(entity, outputPath, cacheFolder, startTime, stopTime, new OnFFmpegRunListener() {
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
                progressPopup.dismiss();
            }

            @Override
            public void onError(String message) {
                progressPopup.dismiss();
                ToastUtils.showToast(activity, StrUtils.format("剪切失败:{}", message));
            }
        });

    }
}
