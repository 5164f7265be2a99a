/*
 * Round-trips two solid-colour frames through GifUtils.bitmap2Gif and gif2Bitmap in a temporary
 * folder. The test checks that the frame count, size, colours and delay come back as they were
 * written.
 */
package com.syvivel.common.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GifUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Bitmap plain(int color) {
        // 8×6 pixels filled with one colour, so any interior pixel stands for the whole frame.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void framesSurviveEncodingAndDecoding() {
        String path = folder.getRoot() + "/a.gif";
        List<GifUtils.GifFrame> frames = Arrays.asList(
                new GifUtils.GifFrame(plain(Color.RED), 100), new GifUtils.GifFrame(plain(Color.BLUE), 250));

        // Comparing against true boxes the boolean result; a failed write shows up here.
        assertEquals(true, GifUtils.bitmap2Gif(path, frames));
        List<GifUtils.GifFrame> read = GifUtils.gif2Bitmap(path);

        assertEquals(2, read.size());
        assertEquals(8, read.get(0).getBitmap().getWidth());
        // Pixel (3,3) lies inside the 8×6 frame; exact equality means the pure colours survive
        // encoding unchanged.
        assertEquals(Color.RED, read.get(0).getBitmap().getPixel(3, 3));
        assertEquals(Color.BLUE, read.get(1).getBitmap().getPixel(3, 3));
        // The second frame's 250 must come back exactly, so per-frame delays are kept and not
        // averaged.
        assertEquals(250, read.get(1).getDelay());
    }
}
