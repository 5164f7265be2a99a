/*
 * Replacement for Aria's m3u8 VOD settings (com.arialyy.aria.core.download.m3u8.M3U8VodOption), which are
 * not served. M3u8ToMp4Activity sets none, so a download takes the default: the segments are merged, in
 * playlist order, into the task's file.
 */
package com.arialyy.aria.core.download.m3u8;

public class M3U8VodOption {
}
