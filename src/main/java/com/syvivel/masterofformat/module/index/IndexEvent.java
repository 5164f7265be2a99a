/*
 * Static helpers that wrap an event code and its data in an EventEntity and post it on the default
 * EventBus. IndexActivity.onIndexEvent switches on the code and casts the data, so each helper
 * fixes the data type that cast expects.
 */
package com.syvivel.masterofformat.module.index;

import com.syvivel.masterofformat.core.event.entity.EventEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 首页事件：发到 EventBus，由首页 IndexActivity 接收处理
 */
public class IndexEvent {
    // 切换媒体库页面，data 为 IndexMediaView.PAGE_*
    public static final int EVENT_SWITCH_PAGE = 0x1001;
    // 刷新媒体库全部页面
    public static final int EVENT_UPDATE_ALL_DATA = 0x1002;
    // 分享打开的音频，data 为路径
    public static final int EVENT_SHARE_MUSIC = 0x1003;
    // 分享打开的视频，data 为路径
    public static final int EVENT_SHARE_VIDEO = 0x1004;
    // 分享打开的多个音频，data 为路径集合
    public static final int EVENT_SHARE_MUSIC_LIST = 0x1005;

    public static void switchPage(int page) {
        // The int is boxed to Integer, which onIndexEvent casts back.
        post(EVENT_SWITCH_PAGE, page);
    }

    public static void updateAllData() {
        // Posted with null data; the handler never reads it for this code.
        post(EVENT_UPDATE_ALL_DATA, null);
    }

    public static void shareMusic(String path) {
        post(EVENT_SHARE_MUSIC, path);
    }

    public static void shareVideo(String path) {
        post(EVENT_SHARE_VIDEO, path);
    }

    public static void shareMusicList(List<String> pathList) {
        post(EVENT_SHARE_MUSIC_LIST, pathList);
    }

    private static void post(int code, Object data) {
        EventBus.getDefault().post(new EventEntity(code, data));
    }
}
