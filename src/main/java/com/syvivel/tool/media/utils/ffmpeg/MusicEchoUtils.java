/*
 * Adds echo to audio with one ffmpeg aecho filter built from a list of Echo entries. The delay and
 * decays values come from the first entry only. The inGain and outGain values of every entry are
 * joined with "|". getOne and getTwo return ready-made parameter lists.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.tool.media.base.FFmpegBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 回音效果
 */
public class MusicEchoUtils {



    public static void echo(String inPath,String outPath, long videoTime,List<Echo> echoList,OnFFmpegRunListener onFFmpegRunListener) {



        List<String> list = new ArrayList<>();
        list.add("ffmpeg");
        list.add("-i");
        list.add(inPath);

        String delays;
        String decays;
        String inGains;
        String outGains;

        // An empty parameter list reports an error and runs no command. The listener is called
        // here without a null check.
        if (XyObjUtils.isEmpty(echoList) || echoList.size()==0 ) {
            onFFmpegRunListener.onError("参数为空");

            return;
        }


        // The delay and decays used in the filter are read from the first entry only.
        delays =  String.valueOf(echoList.get(0).delay);
        decays =  String.valueOf(echoList.get(0).decays);
        inGains =  String.valueOf(echoList.get(0).inGain);
        outGains =  String.valueOf(echoList.get(0).outGain);

        // Each further entry appends its gains after a "|". For getTwo this produces
        // aecho=0.8:0.9:1000.0|1800.0:0.3|0.25.
        for (int i = 1; i < echoList.size(); i++) {
            inGains =  StrUtils.format("{}|{}", inGains,String.valueOf(echoList.get(i).inGain));
            outGains =  StrUtils.format("{}|{}", outGains,String.valueOf(echoList.get(i).outGain));
        }



        String filter = StrUtils.format("aecho={}:{}:{}:{}", delays,decays,inGains,outGains);

        list.add("-af");
        list.add(filter);
        list.add("-y");
        list.add(outPath);

        FFmpegBase.runCmdByList(list, (int) videoTime, onFFmpegRunListener);
    }

    /**
     * 生成一个回音参数
     * @return {@link List<Echo>}
     */
    public static List<Echo> getOne() {
        List<Echo> list = new ArrayList<>();
        Echo echo = new Echo();
        echo.delay = 0.80;
        echo.decays=0.88;
        echo.inGain = 500;
        echo.outGain = 0.4;
        list.add(echo);
        return  list;
    }


    /**
     * 生成两个回音参数
     * @return {@link List<Echo>}
     */
    public static List<Echo> getTwo() {
        List<Echo> list = new ArrayList<>();

        Echo echo1 = new Echo();
        echo1.delay = 0.80;
        echo1.decays=0.9;
        echo1.inGain = 1000;
        echo1.outGain = 0.3;
        list.add(echo1);

        Echo echo2 = new Echo();
        echo2.delay = 0.80;
        echo2.decays=0.9;
        echo2.inGain = 1800;
        echo2.outGain = 0.25;
        list.add(echo2);

        return  list;
    }

    /**
     * Echo回音数据实体类
     */
    public static class Echo {

        /**
         * These defaults apply to the no-argument constructor, and getOne and getTwo replace every
         * one of them.
         */
        public double delay = 500;
        public double decays =  0.5;
        public double inGain =  0.4;
        public double outGain =  1;

        /**
         * 空的 构造函数
         */
        public Echo() {
        }

    
        /**
         * 全参的回音数据实体类 构造
         * @param delay {@link double}
         * @param decays {@link double}
         * @param inGain {@link double}
         * @param outGain {@link double}
         */
        public Echo(double delay, double decays, double inGain, double outGain) {
            this.delay = delay;
            this.decays = decays;
            this.inGain = inGain;
            this.outGain = outGain;
        }
    }
}
