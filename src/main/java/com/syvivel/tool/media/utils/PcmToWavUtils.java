/*
 * Converts raw PCM to WAV by writing a header computed from the constructor's sample rate,
 * channels and bit depth, then copying the PCM bytes unchanged. The header carries the input's
 * size, so that size is read before copying starts.
 */
package com.syvivel.tool.media.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * pcm转wav：在pcm数据前写入44字节的RIFF/WAVE头
 */
public class PcmToWavUtils {

    private final int sampleRate;// 采样率
    private final int channels;// 声道数
    private final int bitsPerSample;// 位深

    public PcmToWavUtils(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    /**
     * pcm文件转wav文件
     * @param inFilename pcm路径
     * @param outFilename wav路径
     */
    public void convertToWave(String inFilename, String outFilename) throws IOException {
        try (FileInputStream in = new FileInputStream(inFilename); OutputStream out = new FileOutputStream(outFilename)) {
            long dataLen = in.getChannel().size();
            // Bytes per second: 44100 Hz, 2 channels and 16 bits give 44100*2*16/8 = 176400.
            int byteRate = sampleRate * channels * bitsPerSample / 8;
            out.write(getHeader(dataLen, byteRate));
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    private byte[] getHeader(long dataLen, int byteRate) {
        byte[] header = new byte[44];
        putString(header, 0, "RIFF");
        // The RIFF size counts everything after this field: the 44-byte header minus 8, plus the
        // data.
        putInt(header, 4, (int) (dataLen + 36));
        putString(header, 8, "WAVE");
        putString(header, 12, "fmt ");
        putInt(header, 16, 16);// fmt块大小
        putShort(header, 20, 1);// PCM
        putShort(header, 22, channels);
        putInt(header, 24, sampleRate);
        putInt(header, 28, byteRate);
        // Bytes per sample frame: 2*16/8 = 4 for the example above.
        putShort(header, 32, channels * bitsPerSample / 8);// blockAlign
        putShort(header, 34, bitsPerSample);
        putString(header, 36, "data");
        putInt(header, 40, (int) dataLen);
        return header;
    }

    private static void putString(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            // Each char is cut to one byte, which holds for these ASCII tags.
            b[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Little-endian, low half first: 176400 (0x2B110) is stored as 10 B1 02 00.
     */
    private static void putInt(byte[] b, int at, int v) {
        putShort(b, at, v);
        putShort(b, at + 2, v >> 16);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
