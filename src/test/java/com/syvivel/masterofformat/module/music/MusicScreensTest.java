/*
 * Robolectric tests that drive the music conversion screen and the video-to-audio screen from
 * start to finish. Each test writes real media files into a temporary folder, renames one of them
 * so it has no extension, and starts the screen from a bare host activity. It then picks the
 * settings, taps save and waits for the completion text. Finally it probes the written files and
 * checks the use counter.
 */
package com.syvivel.masterofformat.module.music;

import static com.syvivel.masterofformat.module.Screens.tap;
import static com.syvivel.masterofformat.module.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.common.util.VideoUtils;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.masterofformat.module.Screens;
import com.syvivel.tool.media.Media;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Media.ProbeRetriever.class)
public class MusicScreensTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so source files never
     * leak between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity host;

    @Before
    public void setUp() {
        Screens.setUp();
        // This plain activity only serves as the launch origin; Screens.next(host) returns the
        // screen it started.
        host = Robolectric.setupActivity(Activity.class);
    }

    /** Picks the settings on the screen: format, sample rate, bit rate and channel. */
    private static void settings(Activity screen, String format, String rate, String bit, String channel) {
        // Each selector is tapped just before its option text, so the option is looked up after
        // its selector has been opened.
        tap(screen, R.id.lly_select_format);
        tap(format);
        tap(screen, R.id.lly_select_rate);
        tap(rate);
        tap(screen, R.id.lly_select_bit);
        tap(bit);
        tap(screen, R.id.lly_select_track);
        tap(channel);
    }

    /**
     * All stream fields are read from the first audio stream, "a:0".
     */
    private static void assertAudio(String path, String codec, String rate, String channels, int kbps) {
        assertEquals(codec, Media.probe(path, "stream=codec_name", "a:0"));
        assertEquals(rate, Media.probe(path, "stream=sample_rate", "a:0"));
        assertEquals(channels, Media.probe(path, "stream=channels", "a:0"));
        // The container bit rate is in bits per second, so it is divided by 1000 and allowed 10%
        // slack; for 96 this accepts 86.4 to 105.6 kbps.
        assertEquals(kbps, Integer.parseInt(Media.probe(path, "format=bit_rate")) / 1000.0, kbps * 0.1);
        // The output must last one second, within a tenth of a second.
        assertEquals(1, Media.seconds(path), 0.1);
    }

    @Test
    public void musicTransConvertsTheQueueWithTheChosenSettings() {
        String b = tmp.getRoot() + "/b";
        // The extensionless queue item must still give an output named after its base name,
        // "格式转换_b.mp3".
        new File(Screens.tone(tmp.getRoot(), "b.flac")).renameTo(new File(b));  // a name with no dot
        // The first argument is the current track and the list is the rest of the queue; the test
        // expects both to be converted.
        MusicTransActivity.startThisActivity(host, Screens.music(Screens.tone(tmp.getRoot(), "a.wav")),
                Collections.singletonList(Screens.music(b)));
        MusicTransActivity screen = Screens.next(host);
        settings(screen, "mp3", "22050", "96", "单声道");

        tap(screen, R.id.tv_save);
        // The conversion runs in the background, so this polls until the completion text is on
        // screen.
        Media.await(() -> text("转换完成") != null);
        String dir = new MyPathConfig().getMusicMyMusicPath();
        assertAudio(dir + "/格式转换_a.mp3", "mp3", "22050", "1", 96);
        assertAudio(dir + "/格式转换_b.mp3", "mp3", "22050", "1", 96);
        // Two files were converted, and the counter must read 2.
        assertEquals("one use per batch", 2, UserCache.getUseNum());
    }

    @Test
    public void videoToMusicExtractsEachVideosSound() {
        String a = Media.video(tmp.getRoot(), "a.mp4"), b = tmp.getRoot() + "/b";
        new File(Media.video(tmp.getRoot(), "b.mp4")).renameTo(new File(b));  // a name with no dot
        VideoToMusicActivity.startThisActivity(host, VideoUtils.initVideo(a), Arrays.asList(VideoUtils.initVideo(b)));
        VideoToMusicActivity screen = Screens.next(host);
        settings(screen, "m4a", "16000", "96", "立体声");

        tap(screen, R.id.tv_save);
        Media.await(() -> text("提取完成") != null);
        String dir = new MyPathConfig().getMusicMyMusicPath();
        // Only .m4a files are counted, so other files in the music folder do not affect the total.
        String[] outs = new File(dir).list((d, name) -> name.endsWith(".m4a"));
        assertEquals(2, outs.length);
        // Only the first video's output name is checked exactly; the extensionless one is checked
        // by count and content alone.
        assertTrue(Arrays.asList(outs).contains("提取音频_a.m4a"));
        for (String name : outs) {
            String out = dir + "/" + name;
            assertEquals("aac", Media.probe(out, "stream=codec_name", "a:0"));
            assertEquals("16000", Media.probe(out, "stream=sample_rate", "a:0"));
            // The "v" selector asks for any video stream, and null means the output holds audio
            // only.
            assertNull("audio only", Media.probe(out, "stream=codec_name", "v"));
        }
        assertEquals(2, UserCache.getUseNum());
    }
}
