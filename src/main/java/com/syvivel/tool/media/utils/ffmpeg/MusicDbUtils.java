/*
 * Adjusts the loudness of an audio file in one of two ways. The ffmpeg way builds a single command
 * with a volume filter and can optionally show a ProgressPopup. The Java way runs three stages in
 * a row: decode the input to raw PCM, scale each 16-bit sample on a background task and wrap the
 * result as WAV, then copy or convert that WAV to outPath. Each stage starts in the previous
 * stage's finish callback. Progress from every stage is mapped onto one shared bar by offsetting
 * it with the stage index and multiplying the total by the stage count.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;
import android.text.TextUtils;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.MyFileUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.MediaUtils;
import com.syvivel.tool.media.utils.PcmToWavUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 音乐音量大小
 */
public class MusicDbUtils {



    //--------------ffmpeg方式调节音量------------------


    public static void db(Activity activity,String inPath,String outPath,long videoTime,String volumeDb,String volumeRatio,OnStringListener onStringListener) {
        // The popup is shown before the command starts and dismissed on finish, cancel and error
        // alike.
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.showForAlpha();
        db(inPath, outPath, videoTime,volumeDb,volumeRatio,new OnFFmpegRunListener() {
            @Override
            public void progress(int time, int progress) {
                progressPopupWindow.setPercent(time, progress);
            }

            @Override
            public void onFinish()  {
                progressPopupWindow.dismiss();
                if (XyObjUtils.isNotEmpty(onStringListener)) {
                    // The result path is handed back only on success, and only if a listener was
                    // supplied.
                    onStringListener.callback(outPath);
                }
            }

            @Override
            public void onCancel() {
                progressPopupWindow.dismiss();
            }

            @Override
            public void onError(String ErrorMsg) {
                progressPopupWindow.dismiss();
                // Errors are also shown to the user as a toast, while a cancel only closes the
                // popup.
                ToastUtils.showToast(activity, ErrorMsg);
            }
        });
    }

    public static void db(String inPath,String outPath, long videoTime,String volumeDb,String volumeRatio,OnFFmpegRunListener onFFmpegRunListener) {
        // A missing input file ends the call before any command is built, and the listener may be
        // null here.
        if (MyFileUtils.isNotFile(inPath)) {
            if (XyObjUtils.isNotEmpty(onFFmpegRunListener)) {
                onFFmpegRunListener.onError("文件不存在");
            }
            return;
        }



        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(inPath);
        List<String> filters = new ArrayList<>();

        // volumeDb is a decibel offset. For example, "6" becomes volume=6dB and "-3" becomes
        // volume=-3dB.
        if (StrUtils.isNotEmpty(volumeDb)){
            filters.add(StrUtils.format("volume={}dB", volumeDb));
        }

        // volumeRatio is a linear multiplier. For example, "1.5" becomes volume=1.5 and "0.5"
        // halves the level.
        if (StrUtils.isNotEmpty(volumeRatio)){
            filters.add(StrUtils.format( "volume={}", volumeRatio));
        }
        // Both factors are chained in the one -af value; with neither, no filter is passed.
        if (!filters.isEmpty()) {
            list.add("-af");
            list.add(TextUtils.join(",", filters));
        }

        // -y lets ffmpeg overwrite an existing file at outPath without asking.
        list.add("-y");
        list.add(outPath);

        FFmpegBase.runCmdByList(list, (int) videoTime, onFFmpegRunListener);
    }


    //--------------java方式调节音量------------------

    public static void dbByJava(String inPath,String outPath, long videoTime,String cachePath,int volumeUpPercentage, OnFFmpegRunListener onFFmpegRunListener) {


        if (MyFileUtils.isNotFile(inPath)) {
            onFFmpegRunListener.onError("文件不存在");
            return;
        }

        // The bounds are inclusive. In changeDbByJava, 1000 leaves the level unchanged, 1500
        // scales samples by 1.5 and 0 silences them.
        if (volumeUpPercentage < 0 || volumeUpPercentage > 3000) {
            onFFmpegRunListener.onError("音量修改范围在0-300之间");
            return;
        }

        // The stage count is used to split the progress bar: decode to PCM, Java gain and WAV
        // wrap, then format conversion.
        int schedule = 3;

        //原始来源是wav时，处理结果直接复制到输出路径，否则还需要再转换一次格式
        if(inPath.toLowerCase().endsWith(".wav")){
            schedule = 2;
        }

        // Three separate cache files are used, each named by a random UUID: the decoded PCM, the
        // scaled PCM and the WAV built from it.
        String cachePcmPath = MyFileUtils.getNoRepeatPath(cachePath, UUID.randomUUID().toString(), "pcm");
        String cachePcmPath2 = MyFileUtils.getNoRepeatPath(cachePath, UUID.randomUUID().toString(), "pcm");
        String cacheWavPath = MyFileUtils.getNoRepeatPath(cachePath, UUID.randomUUID().toString(), "wav");

        // This is an effectively final copy so that the anonymous listeners can read the stage
        // count.
        int finalNum = schedule;
        MusicFormatUtils.toPcm(MediaUtils.initMusic(inPath),cachePcmPath,null, new OnFFmpegRunListener() {
            @Override
            public void progress(int time, int progress) {
                // The first stage multiplies its total by the stage count, so it fills only the
                // first share of the bar. For example, with 2 stages, 50 of 100 is reported as
                // 50/200, which is 25%.
                onFFmpegRunListener.progress(time, progress * finalNum);
            }

            @Override
            public void onFinish() {

                // The gain stage reads the PCM file only after the decode has finished writing it.
                changeDbByJava(cachePcmPath, cachePcmPath2,cacheWavPath, volumeUpPercentage, new OnProListener() {
                    @Override
                    public void callback(int progress, int total) {
                        // The gain stage is shifted by one full stage. With 3 stages and a file of
                        // 1000 bytes, 500 bytes read is reported as 1500/3000, which is 50%.
                        onFFmpegRunListener.progress(total + progress, total * finalNum);
                    }

                    @Override
                    public void finish(String wavPath) {

                        // For WAV input the scaled WAV already has the right format, so it is just
                        // copied and no third stage runs.
                        if(finalNum == 2){
                            MyFileUtils.copyFile(wavPath,outPath);
                            onFFmpegRunListener.onFinish();
                        }else{


                            MusicFormatUtils.convert(wavPath, outPath, (int) videoTime, new OnFFmpegRunListener() {
                                @Override
                                public void progress(int time, int progress) {
                                    // The conversion is shifted by two stages. With 3 stages, 50
                                    // of 100 is reported as 250/300.
                                    onFFmpegRunListener.progress(time + 2 * progress, progress * finalNum);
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
                                public void onError(String ErrorMsg) {
                                    onFFmpegRunListener.onError(ErrorMsg);
                                }
                            });
                        }
                    }

                    @Override
                    public void error() {
                        // Any error from the gain stage is reported with one fixed message instead
                        // of its own text.
                        onFFmpegRunListener.onError("修改音量失败");
                    }
                });

            }

            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String ErrorMsg) {
                onFFmpegRunListener.onError(ErrorMsg);
            }
        });

    }

    /**
     * Carries byte progress, the finished WAV path, and failure from changeDbByJava back to
     * dbByJava.
     */
    interface OnProListener{
        void callback(int progress,int total);
        void finish(String wavPath);
        void error();
    }
    /**
     * Reads the PCM at cachePath1 in 4096-byte chunks, scales every 16-bit sample by the rate, and
     * writes the result to cachePath2. It then wraps that data as a WAV at cachePath3, all inside
     * an XyObservable task.
     */
    private static void changeDbByJava(String cachePath1, String cachePath2,String cachePath3,int volumeUpPercentage, OnProListener onProListener){
        // The percentage is read in thousandths and rounded to three decimals. For example, 1234
        // gives a rate of 1.234.
        double rate =  DoubleUtils.round((volumeUpPercentage/1000.0), 3);
        XyObservable.addTaskNotFinish(new XyCallBack(){

            @Override
            public void run() {
                File currentFile = new File(cachePath1);
                final InputStream is;
                final OutputStream os;
                long fileLength = currentFile.length();
                try {
                    is = new FileInputStream(new File(cachePath1));
                    os = new FileOutputStream(cachePath2);
                    int readLen = 0;
                    long readTotal = 0;
                    while (true) {
                        // A fresh buffer is allocated for every read.
                        byte[] buf = new byte[4096 ];
                        readLen = is.read(buf);
                        readTotal += readLen;
                        if (readLen == -1) {
                            break;
                        }
                        for (int i = 0; i < 4095; i += 2){
                            // Each sample is decoded as a signed little-endian 16-bit value: the
                            // low byte is masked to unsigned and the high byte keeps its sign. For
                            // example, bytes 0x10 and 0xFF give 16 | -256 = -240. At a rate of 1.5
                            // this becomes -360, which is stored back as 0x98 and 0xFE.
                            int low = buf[i] & 0xff;
                            int high = buf[i + 1] << 8;
                            double startSample = (low | high) * rate;
                            // The scaled value is clamped to ±32767 so that it still fits in 16
                            // bits and does not wrap into the opposite sign.
                            if (startSample >= 32767) {
                                startSample = 32767;
                            }
                            if (startSample <= -32767) {
                                startSample = -32767;
                            }
                            int sample = (int) startSample;
                            buf[i] = (byte) sample;
                            buf[i + 1] = (byte) (sample >> 8);
                        }

                        // Only the bytes actually read are written, so a short last chunk does not
                        // add padding.
                        os.write(buf, 0, readLen);
                        // Progress is counted in bytes read against the total size of the PCM
                        // file.
                        setProgress(readTotal,fileLength,0);
                    }
                    is.close();
                    os.close();


                    // The WAV header is written from FormatConfig's default rate, channel count
                    // and bit size, so the PCM from toPcm is taken to be in that layout.
                    PcmToWavUtils pcmToWavUtil = new PcmToWavUtils(FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, FormatConfig.DEFAULT_BIT_SIZE);
                    pcmToWavUtil.convertToWave(cachePath2, cachePath3);
                    setFinish(cachePath3);
                } catch (IOException e) {
                    // I/O failures are rethrown as unchecked exceptions from inside the task.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void progress(long progress, long total, long arg) {
                // Byte counts are narrowed to int before they reach OnProListener.
                onProListener.callback((int)progress,(int)total);
            }

            @Override
            public void finish(String result) {
                onProListener.finish(result);
            }

            @Override
            public void error(String str) {
                onProListener.error();
            }
        });
    }
}
