/*
 * Wraps one shared FFmpegHelper in static methods that log and run a command, or cancel the
 * running one. runCmdList chains several commands one after another, each started from the
 * previous one's onFinish. It turns per-command progress into progress over the whole chain. The
 * static runTime holds the milliseconds already finished and is reset at the start of each chain.
 */
package com.syvivel.tool.media.base;

import com.google.gson.Gson;
import com.syvivel.common.utils.ALog;
import com.syvivel.ffmpeg.FFmpegHelper;
import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import java.util.List;

public class FFmpegBase {

    private static final FFmpegHelper FFMPEG_HELPER = new FFmpegHelper();

    //取消
    public static void cancel() {
        FFMPEG_HELPER.cancel();
    }

    /**
     * 运行cmd
     * @param cmdList
     * @param fileTime
     * @param onFFmpegRunListener
     */
    public static void runCmdByList(List<String> cmdList, int fileTime, OnFFmpegRunListener onFFmpegRunListener) {
        // Converts the list to an array and delegates, so both entry points share the same logging
        // and helper.
        runCmd(cmdList.toArray(new String[0]), fileTime, onFFmpegRunListener);
    }

    /**
     * 运行cmd
     * @param cmd
     * @param fileTime
     * @param onFFmpegRunListener
     */
    public static void runCmd(String[] cmd, int fileTime, OnFFmpegRunListener onFFmpegRunListener) {
        ALog.e(fileTime + "毫秒，运行cmd:" + new Gson().toJson(cmd));
        FFMPEG_HELPER.runCmd(cmd,  fileTime, onFFmpegRunListener);
    }

    private static int runTime = 0;
    public static void runCmdList(List<FFmpegCmdEntity> cmdList, OnFFmpegRunListener onFFmpegRunListener) {
        runTime = 0;
        int allTime = 0;
        for (FFmpegCmdEntity cmd: cmdList) {
            // The chain total is the sum of each command's own duration. For 3000 ms and 2000 ms
            // commands it is 5000.
            allTime += cmd.getAllTime();
        }
        runCmdList(cmdList, allTime, 0, onFFmpegRunListener);
    }

    private static void runCmdList(List<FFmpegCmdEntity> cmdList,final int allTime, final int index, OnFFmpegRunListener onFFmpegRunListener) {
        // An empty list returns without any callback, so the caller's listener never receives
        // onFinish.
        if(index >= cmdList.size()){
            return;
        }
        runCmd(cmdList.get(index).getFfmpegCmd(), cmdList.get(index).getAllTime(), new OnFFmpegRunListener() {
            @Override
            public void progress(int time, int fileTime) {
                // Adds finished time to the current command's time. With 3000 ms already done, 500
                // ms into the second command reports 3500 of 5000.
                onFFmpegRunListener.progress(runTime+time, allTime);
            }

            @Override
            public void onFinish() {
                // Advances runTime before the next command starts, so its progress begins from the
                // right offset.
                runTime = runTime + cmdList.get(index).getAllTime();
                // The next command starts only from here. After onCancel or onError the chain
                // stops and later commands never run.
                if(index < cmdList.size() - 1) {
                    runCmdList(cmdList, allTime, index+1, onFFmpegRunListener);
                }else {
                    onFFmpegRunListener.onFinish();
                }
            }

            @Override
            public void onCancel() {
                onFFmpegRunListener.onCancel();
            }

            @Override
            public void onError(String error) {
                onFFmpegRunListener.onError(error);
            }
        });
    }



}
