/*
 * Converts between GIF files and lists of frames, each frame being a bitmap with its delay in ms.
 * gif2Bitmap reads the file into memory, decodes it frame by frame with Glide's decoder and
 * returns null on any failure. bitmap2Gif feeds the frames to BurstLinker in list order and
 * returns false on failure. Both log exceptions through ALog.
 */
package com.syvivel.common.utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bilibili.burstlinker.BurstLinker;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF 拆帧 / 合成: frames are decoded with Glide's gif decoder and encoded with BurstLinker.
 */
public class GifUtils {

    /**
     * 拆帧; null when the file is not a readable GIF.
     */
    public static List<GifFrame> gif2Bitmap(String path) {
        try {
            // With the unpooled provider below, each decoded frame stays a separate bitmap that
            // later frames do not overwrite.
            StandardGifDecoder decoder = new StandardGifDecoder(new BitmapProvider());
            // The whole file is read into memory before decoding.
            decoder.read(Files.readAllBytes(new File(path).toPath()));
            // A bad header or a GIF with no frames gives null.
            if (decoder.getStatus() != GifDecoder.STATUS_OK || decoder.getFrameCount() <= 0) {
                return null;
            }
            List<GifFrame> list = new ArrayList<>();
            for (int i = 0; i < decoder.getFrameCount(); i++) {
                // The decoder must advance before each getNextFrame.
                decoder.advance();
                Bitmap frame = decoder.getNextFrame();
                // One frame that cannot be decoded discards every frame decoded so far.
                if (frame == null) {
                    return null;
                }
                list.add(new GifFrame(frame, decoder.getDelay(i)));
            }
            return list;
        } catch (Exception e) {
            // Any exception, such as an unreadable file, is logged and gives null.
            ALog.e("gif2Bitmap: {}", e.toString());
            return null;
        }
    }

    /**
     * 合成 the frames, each with its own delay, into an animated GIF the size of the first frame.
     */
    public static boolean bitmap2Gif(String savePath, List<GifFrame> list) {
        // Null or empty input fails before any output file is opened.
        if (list == null || list.isEmpty()) {
            return false;
        }
        BurstLinker burstLinker = new BurstLinker();
        try {
            Bitmap first = list.get(0).getBitmap();
            // The output size comes from the first frame.
            burstLinker.init(first.getWidth(), first.getHeight(), savePath);
            for (GifFrame frame : list) {
                burstLinker.connect(frame.getBitmap(), 4, 0, frame.getDelay());
            }
            return true;
        } catch (Exception e) {
            ALog.e("bitmap2Gif: {}", e.toString());
            return false;
        } finally {
            // Runs on success and failure alike, so the encoder is released in every case.
            burstLinker.release();
        }
    }

    /**
     * One frame: its bitmap and how long it is shown.
     */
    public static class GifFrame {
        private Bitmap bitmap;
        /**
         * 帧时长 (ms)
         */
        private int delay;

        public GifFrame(Bitmap bitmap, int delay) {
            this.bitmap = bitmap;
            this.delay = delay;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getDelay() {
            return delay;
        }
    }

    /**
     * Plain allocations for the decoder, with no pooling, so every frame gets its own bitmap.
     */
    private static class BitmapProvider implements GifDecoder.BitmapProvider {
        /**
         * Gives the decoder fresh buffers; the release methods do nothing, so nothing is reused.
         */
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
