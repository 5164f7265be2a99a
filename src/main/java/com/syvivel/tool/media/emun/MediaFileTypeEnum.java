package com.syvivel.tool.media.emun;

/**
 * Cache keys hold the constant's name, so renaming a constant changes which cached list is found.
 */
public enum MediaFileTypeEnum {
    FILE,// 文件
    MUSIC,// 音乐
    VIDEO,// 视频
    FOLDER,// 文件夹
    IMAGE,// 图片
    MUSIC_NOT,// 不能播放的音乐
    PDF,// pdf
    WORD,// word文件
}
