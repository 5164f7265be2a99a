/*
 * Color helpers that resolve a color resource through SystemUtils.context and split or build RGB
 * ints.
 */
package com.syvivel.common.utils;

import android.graphics.Color;
import android.os.Build;

public class ColorUtils {

    /**
     * 获取颜色
     * @param integer
     * color.black   0xff000000
     * color.darker_gray 0xff444444
     * color.white  0xffffffff
     * color.transparent 透明
     */
    public static int getColor(int integer){
        int color = Color.WHITE;
        // Context.getColor exists from API 23; older devices use the Resources lookup.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            color = SystemUtils.context.getColor(integer);
        }else{
            color = SystemUtils.context.getResources().getColor(integer);
        }
        return color;
    }

    /**
     * 将颜色转成三原色
     * */
    public static int[] int2rgb(int color){
        // Alpha is discarded: 0xFF336699 splits into {51, 102, 153}.
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = (color & 0x0000ff);
        return new int[]{red, green, blue};
    }

    /**
     * 将三原色转成颜色
     * */
    public static int rgb2int(int red, int green, int blue){
        // Color.rgb sets alpha to 0xFF, so int2rgb followed by this round-trips only opaque
        // colors.
        return Color.rgb(red,green,blue);
    }
}
