/*
 * Builds a GIF from a list of image paths using BurstLinker. Each image becomes a frame shown for
 * switchTime milliseconds. The second overload runs the same work as an XyObservable task,
 * converting the switch time from seconds to milliseconds. It reports through the listener.
 */
package com.syvivel.tool.media.utils;

import android.graphics.Bitmap;

import com.bilibili.burstlinker.BurstLinker;
import com.syvivel.common.impl.OnStringListener;
import com.syvivel.common.observable.XyCallBack;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ImageUtils;

import java.util.List;

public class GifEncodedUtils {


    public static void createGif(List<String> imgList, String outPath, int width, int height, int switchTime) {


        // 这个链接器用来保存gif
        ALog.e("git宽高：{}x{}；切换时间：{}", width, height, switchTime);
        BurstLinker burstLinker = new BurstLinker();
        // Any exception is printed and swallowed, and release runs in finally whether or not
        // encoding failed.
        try {
            // 初始化链接器
            burstLinker.init(width, height, outPath);
            // 向链接器中添加图片，可以添加任意个图片
            for (String imgPath : imgList) {
                Bitmap bitmap = ImageUtils.path2Bitmap(imgPath);
                // Frames are added in list order, each decoded from its path just before it is
                // connected.
                burstLinker.connect(bitmap, 4, 0, switchTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            burstLinker.release();
        }

    }

    public static void createGif(List<String> imgList, String outPath, int width, int height, double switchTime, OnStringListener onStringListener) {
        ALog.e("git宽高：{}x{}；切换时间：{}", width, height, switchTime);

        XyObservable.addTask(new XyCallBack() {
            @Override
            public void run() {
                // Seconds become whole milliseconds and the fraction is truncated. For example,
                // 0.5 s gives 500 ms.
                createGif(imgList, outPath, width, height, (int) (switchTime * 1000));
            }

            @Override
            public void finish(String s) {
                // The listener always gets null, since the synchronous method swallows its own
                // errors.
                onStringListener.callback(null);
            }
        });
    }

}
