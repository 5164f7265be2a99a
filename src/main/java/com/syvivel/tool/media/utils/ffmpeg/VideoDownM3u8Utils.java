/*
 * Downloads the media segments listed in a local .m3u8 playlist and joins them into one file by
 * appending their bytes in playlist order. convert reads the playlist text, pulls out every
 * http(s) URL the regex matches, including any inside tag lines, and starts downTs at index 0.
 * downTs downloads one segment through XyHttpUtils, appends it to outputPath, and calls itself for
 * the next index from the success callback, so downloads run one after another. Progress,
 * completion and errors go to the OnFFmpegRunListener, though no ffmpeg command runs.
 */
package com.syvivel.tool.media.utils.ffmpeg;

import com.google.gson.Gson;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.impl.OnXyFileListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载m3u8视频
 */
public class VideoDownM3u8Utils {

    /**
     * 读取M3U8文件
     * @param filePath
     * @return
     * @throws IOException
     */
    private static String readM3U8File(String filePath) throws IOException {
        StringBuilder content = new StringBuilder();
        // try-with-resources closes the reader even when reading fails; the IOException then goes
        // up to convert.
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = br.readLine()) != null) {
                content.append(line).append("\n");
            }
        }
        return content.toString();
    }

    /**
     * 解析M3U8链接集合
     * @param content
     * @return
     */
    private static List<String> parseM3U8Links(String content) {
        List<String> links = new ArrayList<>();
        // Only absolute http or https links (with an optional port) are collected; relative
        // segment paths in the playlist are not picked up.
        Pattern pattern = Pattern.compile("(http(s)?://([\\w-]+\\.)+[\\w-]+(:\\d+)?(/[\\w- ./?%&=]*)?)");
        Matcher matcher = pattern.matcher(content);

        // Matches are kept in the order they appear, which becomes the order the segments are
        // appended.
        while (matcher.find()) {
            links.add(matcher.group());
        }

        return links;
    }


    public static void convert(String inputPath, long durationMillis, String outputPath, String cacheFolder, OnFFmpegRunListener onFFmpegRunListener) {

        // A read failure is rethrown to the caller as a RuntimeException; the listener is not
        // told.
        try {
            // 读取m3u8文件
            String m3u8Content = readM3U8File(inputPath);
            // 解析m3u8集合
            List<String> tsList = parseM3U8Links(m3u8Content);
            ALog.e("解析出来的url列表：{}", new Gson().toJson(tsList));

            downTs(outputPath, cacheFolder, tsList, 0, onFFmpegRunListener);

        } catch (Exception e) {

            throw new RuntimeException(e);
        }
    }


    /**
     * 下载m3u8中的每一个ts
     * @param outputPath
     * @param cacheFolder
     * @param urlList
     * @param position
     * @param onFFmpegRunListener
     */
    private static void downTs(String outputPath, String cacheFolder, List<String> urlList, int position, OnFFmpegRunListener onFFmpegRunListener) {

        // Past the last index the chain is done; an empty link list finishes at once without
        // creating outputPath.
        if (position >= urlList.size()) {

            onFFmpegRunListener.onFinish(); // 下载完成
            return;
        }


        String uuid = UUID.randomUUID().toString();
        // Each segment is saved in cacheFolder under a random .ts name before its bytes are copied
        // on.
        String path = StrUtils.format("{}{}{}.ts", cacheFolder, File.separator, uuid);
        ALog.e("开始下载：{}", urlList.get(position));
        XyHttpUtils.downFile(urlList.get(position), path, new OnXyFileListener() {
            @Override
            protected void onSuccess(File file) {

                FileInputStream inputStream;
                try {

                    // 源文件
                    inputStream = new FileInputStream(file);

                    // 复制到目标文件,在原文件后面追加; the first segment starts the file afresh, so
                    // nothing left from an earlier run stays in front of it.
                    FileOutputStream outputStream = new FileOutputStream(outputPath, position > 0);

                    // 读取内容并实现拼接功能
                    byte[] buffer = new byte[1024];
                    int bytesRead;

                    // Copies in 1 KB chunks and writes only bytesRead bytes, so a short last read
                    // adds no stale buffer bytes.
                    while ((bytesRead = inputStream.read(buffer)) != -1) {

                        outputStream.write(buffer, 0, bytesRead);
                    }

                    // 关闭资源关闭
                    inputStream.close();
                    outputStream.close();

                    ALog.e("内容已成功追加到目标文件中。");

                    // The next download starts only after this segment is fully written, which
                    // keeps the playlist order in the output.
                    downTs(outputPath, cacheFolder, urlList, position + 1, onFFmpegRunListener);


                } catch (IOException e) {
                    // An IOException stops the chain here and is reported as an error.
                    e.printStackTrace();
                    onFFmpegRunListener.onError("下载失败");
                }

            }

            @Override
            protected void onProgress(long currentHms, long durationHms, long per) {

                // Progress assumes every segment is as long as the current one: with 4 segments,
                // index 2 at 500 of 1000 reports 2500 of 4000, both cast to int.
                onFFmpegRunListener.progress((int) (position * durationHms + currentHms), (int) (urlList.size() * durationHms));
            }

            @Override
            protected void onError(String url, Exception e) {

                // A failed download ends the chain; later segments are not fetched and onFinish is
                // never called.
                onFFmpegRunListener.onError("下载失败");
            }
        });

    }





}
