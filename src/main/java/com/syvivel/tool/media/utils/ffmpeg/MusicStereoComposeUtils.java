/*
 * Builds a stereo file with one track in the left channel and another in the right, and either
 * side may be missing. The public compose checks the inputs and works out a target length. If the
 * mode asks for it, it re-times the track that differs through CustomDurationUtils into a
 * temporary WAV first. The private compose turns each side into PCM via MusicFormatUtils and then
 * calls composeTwoFilesByPcm. That method interleaves the two PCM files on a background task,
 * wraps the result as WAV, and converts it when the output is not a WAV. Each stage rescales its
 * progress into a slice of one shared range.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import android.app.Activity;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 类功能:立体声合成(可处理不同时长)
 */
public class MusicStereoComposeUtils {

    /**
     * Chooses how two tracks of different length are matched. NOT leaves both as they are.
     * LONG_MODEL re-times the shorter track to the longer length, and SHORT_MODEL re-times the
     * longer track to the shorter length.
     */
    public enum ModelEnum {
        /**不定义时长*/
        NOT,
        /**以长的为准定义短音频时长*/
        LONG_MODEL,
        /**以短的为准定义长音频时长*/
        SHORT_MODEL;
    }

    /**
     * Uses show() for the popup and toasts every error message, even an empty one. Only onFinish
     * passes outputPath to onStringListener.
     */
    public static void compose(Activity activity, MusicEntity leftMusicEntity, MusicEntity rightMusicEntity, String outputPath, String cachePath, ModelEnum modelEnum, OnStringListener onStringListener){
        ProgressPopup progressPopupWindow = new ProgressPopup(activity);
        progressPopupWindow.show();
        compose(leftMusicEntity, rightMusicEntity, outputPath, cachePath, modelEnum, new OnFFmpegRunListener() {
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
                ToastUtils.showToast(activity, msg);
            }
        });
    }

    /**
     * 立体声合成
     * @param leftMusicEntity
     * @param rightMusicEntity
     * @param outputPath
     * @param cachePath
     * @param modelEnum
     * @param onFFmpegRunListener
     */
    public static void compose(MusicEntity leftMusicEntity, MusicEntity rightMusicEntity, String outputPath, String cachePath, ModelEnum modelEnum, OnFFmpegRunListener onFFmpegRunListener) {
        // One side may be null, but not both. A side that is given must point to an existing file.
        if(XyObjUtils.isEmpty(leftMusicEntity) && XyObjUtils.isEmpty(rightMusicEntity)){
            onFFmpegRunListener.onError("音乐不能全部为空");
            return;
        }
        if(XyObjUtils.isNotEmpty(leftMusicEntity) && MyFileUtils.isNotFile(leftMusicEntity.getPath())){
            onFFmpegRunListener.onError("左声道文件不存在");
            return;
        }
        if(XyObjUtils.isNotEmpty(rightMusicEntity) && MyFileUtils.isNotFile(rightMusicEntity.getPath())){
            onFFmpegRunListener.onError("右声道文件不存在");
            return;
        }
        // In NOT mode this value is only logged. In the other modes it is the length that one side
        // is re-timed to.
        long allTime = getAllTime(leftMusicEntity, rightMusicEntity, modelEnum);
        ALog.e("总时长：{}", allTime);
        if(XyObjUtils.equals(modelEnum, ModelEnum.NOT)) {
            compose(leftMusicEntity, rightMusicEntity, outputPath, cachePath, onFFmpegRunListener);
        }else {
            // With only one side there is nothing to match, so the mode is ignored.
            if(XyObjUtils.isEmpty(leftMusicEntity) || XyObjUtils.isEmpty(rightMusicEntity)) {
                compose(leftMusicEntity, rightMusicEntity, outputPath, cachePath, onFFmpegRunListener);
                return;
            }

            boolean retimeLeft = true;
            MusicEntity musicEntity = null;
            // allTime equals one side's length, so at most one side differs. retimeLeft true means
            // the left side is re-timed; false means the right.
            if(XyObjUtils.isNotEmpty(leftMusicEntity) && XyObjUtils.notEquals(leftMusicEntity.getTime(), (int) allTime)) {
                musicEntity = leftMusicEntity;
                retimeLeft = true;
                ALog.e("左边需要定制时长");
            }

            if(XyObjUtils.isNotEmpty(rightMusicEntity) && XyObjUtils.notEquals(rightMusicEntity.getTime(), (int) allTime)) {
                musicEntity = rightMusicEntity;
                retimeLeft = false;
                ALog.e("右边需要定制时长");
            }
            // If neither side differs from allTime, no re-timing is needed.
            if(XyObjUtils.isEmpty(musicEntity)){
                ALog.e("两边相等,直接合并");
                compose(leftMusicEntity, rightMusicEntity, outputPath, cachePath, onFFmpegRunListener);
                return;
            }
            boolean finalRetimeLeft = retimeLeft;
            // The re-timed track goes to a UUID-named WAV in cachePath, so repeated runs do not
            // collide.
            String cacheWavPath = StrUtils.format("{}{}{}.wav",cachePath, File.separator,UUID.randomUUID().toString());
            CustomDurationUtils.custom(musicEntity, cacheWavPath, cachePath, allTime, 2000L, new OnFFmpegRunListener() {
                @Override
                public void progress(int value, int max) {
                    // Re-timing reports into the first quarter of the shared range. When no
                    // re-timing happens, the later stages start at the 25% mark.
                    onFFmpegRunListener.progress(value, max * 4);
                }

                @Override
                public void onFinish() {
                    // The re-timed WAV replaces only the side that was re-timed. The private
                    // five-argument compose then runs the normal PCM pipeline.
                    if(finalRetimeLeft){
                        MusicStereoComposeUtils.compose(MediaUtils.initMusic(cacheWavPath), rightMusicEntity, outputPath, cachePath, onFFmpegRunListener);
                    }else {
                        MusicStereoComposeUtils.compose(leftMusicEntity, MediaUtils.initMusic(cacheWavPath), outputPath, cachePath, onFFmpegRunListener);
                    }
                }

                @Override
                public void onCancel() {
                    onFFmpegRunListener.onCancel();
                }

                @Override
                public void onError(String msg) {
                    onFFmpegRunListener.onError(msg);
                }
            });
        }
    }

    /**
     * 获取总时长
     * @param leftMusicEntity
     * @param rightMusicEntity
     * @param modelEnum
     * @return
     */
    private static long getAllTime(MusicEntity leftMusicEntity, MusicEntity rightMusicEntity, ModelEnum modelEnum){
        // Both sides null cannot reach this method, because compose rejects that case first. With
        // left 30000 and right 20000, SHORT_MODEL returns 20000 and LONG_MODEL and NOT return
        // 30000.
        long allTime=0;
        if(XyObjUtils.isEmpty(leftMusicEntity)){
            allTime = rightMusicEntity.getTime();
        }else if(XyObjUtils.isEmpty(rightMusicEntity)){
            allTime = leftMusicEntity.getTime();
        }else {
            if (XyObjUtils.equals(modelEnum, ModelEnum.SHORT_MODEL)) {
                allTime = leftMusicEntity.getTime() > rightMusicEntity.getTime() ? rightMusicEntity.getTime() : leftMusicEntity.getTime();
            } else {
                allTime = leftMusicEntity.getTime() > rightMusicEntity.getTime() ? leftMusicEntity.getTime() : rightMusicEntity.getTime();
            }
        }
        return allTime;
    }

    /**
     * Only the sides that are present are added to the conversion lists, and each gets its own
     * UUID-named PCM path. A missing side keeps a null path. The merge opens only the paths that
     * pass isFile, so that channel becomes silence.
     */
    private static void compose(MusicEntity leftMusicEntity, MusicEntity rightMusicEntity, String outputPath, String cachePath, OnFFmpegRunListener onFFmpegRunListener){
        List<MusicEntity> musicEntityList = new ArrayList<>();
        List<String> cachePathList = new ArrayList<>();
        String cacheLeftPcm = null, cacheRightPcm = null;
        if(XyObjUtils.isNotEmpty(leftMusicEntity)){
            musicEntityList.add(leftMusicEntity);
            cacheLeftPcm = StrUtils.format("{}{}{}.pcm", cachePath, File.separator,UUID.randomUUID().toString());
            cachePathList.add(cacheLeftPcm);
        }
        if(XyObjUtils.isNotEmpty(rightMusicEntity)){
            musicEntityList.add(rightMusicEntity);
            cacheRightPcm = StrUtils.format("{}{}{}.pcm", cachePath, File.separator,UUID.randomUUID().toString());
            cachePathList.add(cacheRightPcm);
        }
        String finalCacheLeftPcm = cacheLeftPcm;
        String finalCacheRightPcm = cacheRightPcm;
        // musicEntityList and cachePathList are filled in the same order, so entry k of one
        // matches entry k of the other.
        MusicFormatUtils.toPcmOfList(musicEntityList, cachePathList, null, FormatConfig.DEFAULT_BIT_RATE, FormatConfig.DEFAULT_SAMPLING_RATE, 1, new OnFFmpegRunListener() {
            @Override
            public void progress(int value, int max) {
                // PCM conversion fills the second quarter. For example, value 50 of max 100
                // becomes 150 of 400, which is 37.5%.
                onFFmpegRunListener.progress(value + max, max * 4);
            }

            @Override
            public void onFinish() {
                // Runs only after every PCM file has been written, and it passes the left and
                // right paths in that order.
                composeTwoFilesByPcm(finalCacheLeftPcm, finalCacheRightPcm, outputPath, cachePath, new OnFFmpegRunListener() {
                    @Override
                    public void progress(int value, int max) {
                        // The merge and any conversion after it fill the second half. Value 0 maps
                        // to 50% and value max maps to 100%.
                        onFFmpegRunListener.progress(value * 2 + max * 2, max * 4);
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
                    public void onError(String msg) {
                        onFFmpegRunListener.onError(msg);
                    }
                });
            }

            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String msg) {
                onFFmpegRunListener.onError(msg);
            }
        });
    }

    /**
     * 两个pcm文件合成一个文件
     * @param pcm_file1
     * @param pcm_file2
     * @param outpath
     */
    private static void composeTwoFilesByPcm(String pcm_file1, String pcm_file2, String outpath, String cachePath, OnFFmpegRunListener onFFmpegRunListener) {
        // The raw interleaved stereo PCM is written to a UUID-named cache file first, and
        // PcmToWavUtils then wraps it as WAV.
        String finalCacheTargetPath = StrUtils.format("{}{}{}.pcm",cachePath,File.separator,UUID.randomUUID().toString());
        String finalCacheWavPath;
        boolean isWav;
        // The check is on the suffix "wav" without a dot. A matching output receives the WAV
        // directly, and any other output gets a temporary WAV that is converted in finish().
        if(outpath.endsWith("wav")){
            finalCacheWavPath = outpath;
            isWav=true;
        }else {
            finalCacheWavPath = StrUtils.format("{}{}{}.wav",cachePath, File.separator,UUID.randomUUID().toString());
            isWav=false;
        }

        // The file I/O runs in run(). Its setProgress, setFinish and setError calls reach the
        // progress, finish and error overrides below.
        XyObservable.addTaskNotFinish(new XyCallBack() {
            @Override
            public void run() {
                try {
                    long file1Size = 0, file2Size = 0;
                    if (MyFileUtils.isFile(pcm_file1)) {
                        file1Size = new File(pcm_file1).length();
                    }
                    if (MyFileUtils.isFile(pcm_file2)) {
                        file2Size = new File(pcm_file2).length();
                    }
                    // maxLen holds the larger of the two sizes, so the merge runs to the end of
                    // the longer file. The shorter side then reads nothing into its freshly zeroed
                    // buffer and becomes silence.
                    long maxLen;
                    if (file1Size > file2Size) {
                        maxLen = file1Size;
                    } else {
                        maxLen = file2Size;
                    }
                    // If both PCM files are missing or empty, the task stops with an error before
                    // any output is opened.
                    if (maxLen == 0) {
                        setError("未知错误");
                        return;
                    }
                    InputStream inputStream1 = null;
                    InputStream inputStream2 = null;
                    if(MyFileUtils.isFile(pcm_file1)) {
                        inputStream1 = new FileInputStream(pcm_file1);
                    }
                    if(MyFileUtils.isFile(pcm_file2)) {
                        inputStream2 = new FileInputStream(pcm_file2);
                    }
                    OutputStream outputStream = new FileOutputStream(finalCacheTargetPath);
                    ALog.e("开始合并文件");
                    //每次读取并补偿的大小
                    int chunkSize = 4096;
                    // This reads in 4096-byte steps and shrinks the last chunk to what remains.
                    // For maxLen 10000 the chunks are 4096, 4096 and 1808. The shrunk size also
                    // advances i to 10000, which ends the loop. The output is twice the input,
                    // 20000 bytes.
                    for (long i = 0; i < maxLen; i = i + chunkSize) {
                        ALog.e("一直在合并文件：{}/{}/{}",i,maxLen,chunkSize);
                        ALog.e("一直在合并文件：{}/{}",i / chunkSize,maxLen / chunkSize);
                        // Progress is counted in whole chunks, and it is reported before the last
                        // chunk is shrunk.
                        setProgress(i / chunkSize,maxLen / chunkSize, 0);
                        if(i + chunkSize > maxLen) {
                            chunkSize = (int) (maxLen - i);
                        }
                        byte[] music1 = new byte[chunkSize];
                        byte[] music2 = new byte[chunkSize];
                        //创建两首歌曲合并后的数组
                        byte[] music_add = new byte[2 * chunkSize];
                        ALog.e("文件合2");
                        if(XyObjUtils.isNotEmpty(inputStream1)) {
                            inputStream1.read(music1);
                        }
                        if(XyObjUtils.isNotEmpty(inputStream2)) {
                            inputStream2.read(music2);
                        }
                        ALog.e("文件合1");
                        // Interleaves one 16-bit sample from each input into a 4-byte stereo
                        // frame, left from file 1 and right from file 2. For example, j = 4 takes
                        // bytes 2 and 3 of each input. Only j below 2*chunkSize writes, since
                        // chunkSize input bytes per side yield 2*chunkSize output bytes.
                        for (int j = 0; j < 4 * chunkSize; j = j + 4) {
                            // j是一个左右声道数据  16位双声道  4次循环 2次是左声道数据  2次是右声道数据
                            if (j < music_add.length) {

                                //音乐1
                                music_add[j] = music1[j / 2];//左声道低位
                                music_add[j + 1] = music1[j / 2 + 1];//左声道高位

                                //音乐2
                                music_add[j + 2] = music2[j / 2];//右声道低位
                                music_add[j + 3] = music2[j / 2 + 1];//右声道高位

                            }
                        }
                        ALog.e("文件合3");
                        // Each write is 2*chunkSize bytes, one interleaved stereo frame for every
                        // pair of input samples.
                        outputStream.write(music_add);
                        ALog.e("文件合4");
                    }
                    outputStream.flush();
                    //关闭流，关闭缓冲区对象
                    outputStream.close();
                    if(XyObjUtils.isNotEmpty(inputStream1)) {
                        inputStream1.close();
                    }
                    if(XyObjUtils.isNotEmpty(inputStream2)) {
                        inputStream2.close();
                    }

                    ALog.e("文件合并完成，转wav");
                    // The header uses the default rate, channel count and bit size, so those must
                    // describe the interleaved data.
                    new PcmToWavUtils(FormatConfig.DEFAULT_SAMPLING_RATE, FormatConfig.DEFAULT_CHANNEL_NUM, FormatConfig.DEFAULT_BIT_SIZE).convertToWave(finalCacheTargetPath, finalCacheWavPath);
                    setFinish(finalCacheWavPath);
                } catch (Exception e) {
                    ALog.e("开始合并出错了：{}",e.toString());
                    throw new RuntimeException(e);
                }
            }
            @Override
            public void finish(String str) {
                // A WAV output is already in place. Any other output is converted from the
                // temporary WAV, using its measured duration as the total for progress.
                if(isWav){
                    onFFmpegRunListener.onFinish();
                }else{
                    MusicFormatUtils.convert(finalCacheWavPath, outpath, MediaUtils.getDurationByPath(finalCacheWavPath), new OnFFmpegRunListener() {
                        @Override
                        public void progress(int value, int max) {
                            // Conversion fills the second half of this stage, after the merge has
                            // filled the first half.
                            onFFmpegRunListener.progress(value + max, max * 2);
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
                        public void onError(String msg) {
                            onFFmpegRunListener.onError(msg);
                        }
                    });
                }
            }

            @Override
            public void error(String msg) {
                onFFmpegRunListener.onError(msg);
            }

            @Override
            public void progress(long position, long total, long sampling) {
                // For a WAV output the merge is the whole stage. Otherwise the total is doubled,
                // so the merge fills only the first half.
                if(isWav){
                    onFFmpegRunListener.progress((int) position, (int) total);
                }else{
                    onFFmpegRunListener.progress((int) position, (int) (total * 2));
                }
            }
        });
    }
}
