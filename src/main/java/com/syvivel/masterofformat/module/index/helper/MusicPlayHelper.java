/*
 * Wraps one process-wide MediaPlayer held in static fields, so every caller drives the same
 * playback. initMusic must come first: it clears the position listener, releases any earlier
 * player, and builds and synchronously prepares a new one for the path. start then plays and
 * begins a Handler loop that reports the position to the listener every 100 ms while playback
 * lasts. pause stores the position and stop zeroes it. Apart from pause, stop and isPlay, the
 * methods call the player without a null check.
 */
package com.syvivel.masterofformat.module.index.helper;

import android.media.MediaPlayer;
import android.os.Handler;

import com.syvivel.masterofformat.common.impl.OnPlayPositionListener;

import java.io.IOException;

public class MusicPlayHelper {

    /**
     * Replaced on every initMusic call, so a completion listener set earlier is lost;
     * setOnCompletionListener belongs after initMusic.
     */
    private static MediaPlayer musicPlay=new MediaPlayer();
    private static int nowPlayTime=0;
    private static String musicPath="";
    private static OnPlayPositionListener onPlayPositionListener;


    /**
     * 初始化; returns false when the path cannot be prepared, and the player must then not be started
     */
    public static boolean initMusic(String path) {
        // The listener is dropped here, so setPlayPositionListener must be called after initMusic
        // for positions to be reported.
        onPlayPositionListener=null;
        musicPath=path;
        nowPlayTime=0;
        if (musicPlay!=null){
            // Reset and release free the old player before a fresh one is built; after this the
            // following null check always passes.
            musicPlay.reset();
            musicPlay.release();
            musicPlay =null;
        }
        if (musicPlay==null){
            musicPlay=new MediaPlayer();
        }

        // A failure is logged and reported by the result; the player is left unprepared.
        try {
            musicPlay.setDataSource(musicPath);
            musicPlay.prepare();
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 开始播放
     */
    public static void start() {
        musicPlay.start();
        // Starts the 100 ms position polling, replacing a pending one; the loop ends by itself once
        // isPlay() turns false.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 100);
    }

    /**
     * 跳转至指定的位置
     */
    public static void seekTo(int position) {
        musicPlay.seekTo(position);

    }


    /**
     * 暂停播放
     */
    public static void pause() {
        if (musicPlay!=null){
            nowPlayTime=getPosition();
            musicPlay.pause();
        }

    }

    /**
     * 停止播放
     */
    public static void stop() {
        if (musicPlay!=null){
            nowPlayTime=0;
            musicPlay.stop();
        }
    }

    /**
     * 获取当前播放位置
     */
    public static int getPosition(){
        // Returns milliseconds from the shared player; pause stores this value before pausing.
        return musicPlay.getCurrentPosition();
    }
    /**
     * 是否播放
     */
    public static boolean isPlay(){
        // isPlaying can throw IllegalStateException in some player states, so any failure counts
        // as not playing.
        if (musicPlay==null) return false;
        try {
            return musicPlay.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * and updateRunnable runs on that thread.
     */
    static Handler handler=new Handler();
    static Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Once playback is paused, stopped or complete, the runnable does not repost itself
            // and the loop ends until start posts it again.
            if (isPlay()) {
                if (onPlayPositionListener!=null){
                    onPlayPositionListener.onPosition(getPosition());
                }
                handler.postDelayed(updateRunnable, 100);
            }

        }
    };

    public static void setPlayPositionListener(OnPlayPositionListener onPlayPositionListener) {
        MusicPlayHelper.onPlayPositionListener = onPlayPositionListener;
    }

    public static void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        musicPlay.setOnCompletionListener(onCompletionListener);
    }

    public static String getMusicPath() {
        return musicPath;
    }

    /**
     * 获得音频总时长
     */
    public static int getDuration(){
        return musicPlay.getDuration();
    }
}
