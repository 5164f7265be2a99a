/*
 * Runs each ffmpeg-based builder on tiny generated media and reads the results back as ffprobe
 * fields, peak loudness and brightness through the Media helpers. setUp makes a 1 s tone and
 * records its peak level in toneDb, which most loudness checks use as the reference. The temporary
 * root is also passed as cache, the working folder for builders that write intermediate files.
 * Most builders report through the run callback handed in by Media.done; those that take an
 * Activity report through Media.callback, whose result there is the output path.
 */
package com.syvivel.tool.media.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvivel.tool.media.Media;
import com.syvivel.tool.media.config.FormatConfig;
import com.syvivel.tool.media.entity.MusicEntity;
import com.syvivel.tool.media.utils.ffmpeg.MusicComposeByStabilizeUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicComposeVideoUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicCutByAccurateUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicCutRmCentralUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicCutUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicDbAndFadeUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicDbUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicDenoise2Utils;
import com.syvivel.tool.media.utils.ffmpeg.MusicDenoiseUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicEchoUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicFade1Utils;
import com.syvivel.tool.media.utils.ffmpeg.MusicFadeUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicFormatUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicFrequencyUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicMix2Utils.MixInfoEntity;
import com.syvivel.tool.media.utils.ffmpeg.MusicMix2Utils;
import com.syvivel.tool.media.utils.ffmpeg.MusicNoiseReductionUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicRemoveMuteUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicReverbUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicSpaceUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicSpliceUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicStereoComposeUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicStereoSeparationUtils;
import com.syvivel.tool.media.utils.ffmpeg.MusicUpendUtils;
import com.syvivel.tool.media.utils.ffmpeg.VideoAlbum2Utils;
import com.syvivel.tool.media.utils.ffmpeg.VideoAlbum3Utils;
import com.syvivel.tool.media.utils.ffmpeg.VideoAlbumUtils;
import com.syvivel.tool.media.utils.ffmpeg.VideoCutImageUtils;
import com.syvivel.tool.media.utils.ffmpeg.VideoFormatUtils;
import com.syvivel.tool.media.utils.ffmpeg.VideoSpeedUtils;
import com.syvivel.tool.media.utils.ffmpeg.VideoToGifUtils;
import com.syvivel.tool.media.utils.ffmpeg.VideoToMusicUtils;
import com.syvivel.tool.media.utils.ffmpeg.VideoUpendUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Each builder's main call on tiny media: a tone of 1 s (or a few) and 1 s of video (black, then white
 * from 0.5 s; a tone, then silence), read back with ffprobe / volumedetect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Media.ProbeRetriever.class)
public class MediaBuildersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Pan filters that keep only channel 0 or only channel 1 as mono. Each ends in a comma so that
     * another filter such as atrim can follow it in the chain given to Media.maxVolume.
     */
    private static final String LEFT = "pan=mono|c0=c0,", RIGHT = "pan=mono|c0=c1,";
    private String cache, tone;
    /**
     * Peak level of the 1 s tone, the baseline for the dB checks; for example, doubling gives
     * about toneDb + 6.
     */
    private double toneDb;

    @Before
    public void setUp() {
        cache = tmp.getRoot().getPath();
        tone = Media.tone(tmp.getRoot(), "tone.mp3", 1);
        toneDb = Media.maxVolume(tone);
    }

    private String out(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private static Activity activity() {
        // Builds a new started activity on every call, for the builders that take one.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String video() {
        return Media.video(tmp.getRoot(), "in.mp4");
    }

    private MusicEntity music(String path) {
        // Turns a path into the MusicEntity that the cut, fade, splice and stereo builders take.
        return MediaUtils.initMusic(path);
    }

    /** Length within 0.15 s (an mp3 adds its encoder padding). */
    private static void assertAudio(String path, double seconds, String rate, String channels) {
        assertEquals(seconds, Media.seconds(path), 0.15);
        // A null rate or channel count skips that check. The values are compared as the strings
        // ffprobe prints, such as "48000".
        if (rate != null) assertEquals(rate, Media.probe(path, "stream=sample_rate", "a:0"));
        if (channels != null) assertEquals(channels, Media.probe(path, "stream=channels", "a:0"));
    }

    @Test
    public void formatConvertsToTheRequestedFormatRateAndChannels() {
        String out = out("o.flac");
        // The .flac name selects the codec. The requested 22050 Hz and 2 channels are read back
        // below.
        Media.done(r -> MusicFormatUtils.convert(tone, out, 1000, 22050, 320, 2, r));
        assertEquals("flac", Media.probe(out, "stream=codec_name", "a:0"));
        assertAudio(out, 1, "22050", "2");

        String ogg = out("o.ogg");
        // The short form is given no rate or channels; the .ogg name alone yields Vorbis in an ogg
        // container.
        Media.done(r -> MusicFormatUtils.convert(tone, ogg, 1000, r));
        assertEquals("ogg", Media.probe(ogg, "format=format_name"));
        assertEquals("vorbis", Media.probe(ogg, "stream=codec_name", "a:0"));
    }

    @Test
    public void cutKeepsTheRangeByFFmpegAndByPcmBytes() {
        String in = Media.tone(tmp.getRoot(), "3s.mp3", 3);
        String out = out("cut.mp3");
        // Keeps 1000–2500 ms of a 3 s tone, giving 1.5 s, with 300 ms fades at each end.
        assertEquals(out, Media.callback(l -> MusicCutUtils.cut(activity(), music(in), out, false, 1000, 2500, 300, 300, l)));
        assertAudio(out, 1.5, null, null);
        // The first 50 ms lie inside the 300 ms fade-in, so their peak must be more than 6 dB
        // below the whole file's.
        assertTrue(Media.maxVolume(out, "atrim=0:0.05,") < Media.maxVolume(out) - 6);// fade-in

        String copied = out("copied.mp3");// stream copy asked for, but a fade needs encoding
        Media.done(r -> MusicCutUtils.cutByNormal(activity(), music(in), copied, true, 1000, 2500, 300, 300, r));
        assertTrue(Media.maxVolume(copied, "atrim=0:0.05,") < Media.maxVolume(copied) - 6);

        String pcm = out("cut.pcm");
        Media.done(r -> MusicCutUtils.cutToPcm(music(in), pcm, cache, 1000, 2000, r));
        assertEquals(192000, new File(pcm).length());// 1 s of 48 kHz stereo s16
        // Converting 100 ms to a byte length and back must give exactly 100 again.
        assertEquals(100, FormatConfig.len2TimeByDefault(FormatConfig.time2LenByDefault(100)));
    }

    @Test
    public void accurateCutWritesAWavOfTheRange() {
        String in = Media.tone(tmp.getRoot(), "3s.mp3", 3);
        String out = out("cut.wav");
        Media.done(r -> MusicCutByAccurateUtils.cut(music(in), out, cache, 500, 1500, r));
        // 500–1500 ms gives 1 s, written as 48 kHz stereo.
        assertAudio(out, 1, "48000", "2");

        Media.Run failed = new Media.Run();// no such folder: one error, no second report after it
        MusicCutByAccurateUtils.cut(music(in), out("no/cut.wav"), cache, 500, 1500, failed);
        // The message comes from the builder, and await("error") returns the run state holding it.
        assertEquals("剪切失败", failed.await("error").error);
    }

    @Test
    public void removeCentralCutsOutTheMiddle() {
        String in = Media.tone(tmp.getRoot(), "3s.mp3", 3);
        String out = out("rm.mp3");
        Activity activity = activity();
        // Removing 1000–2000 ms from a 3 s tone leaves 2 s.
        assertEquals(out, Media.callback(l -> MusicCutRmCentralUtils.removeForNormal(activity, music(in), out, cache, 1000, 2000, l)));
        assertAudio(out, 2, null, null);

        // with a 2 s crossfade: 5 s + 4 s - 2 s
        String in10 = Media.tone(tmp.getRoot(), "10s.mp3", 10);
        String fade = out("rmFade.mp3");
        assertEquals(fade, Media.callback(l -> MusicCutRmCentralUtils.removeForFade(activity, music(in10), fade, cache, 5000, 6000, l)));
        // The crossfaded result is also resampled to 48 kHz stereo.
        assertAudio(fade, 7, "48000", "2");
    }

    @Test
    public void volumeIsRaisedByFFmpegAndByJava() {
        String db = out("db.mp3"), ratio = out("ratio.mp3"), java = out("java.mp3"), java2 = out("java2.wav");
        Media.done(r -> MusicDbUtils.db(tone, db, 1000, "6", null, r));
        Media.done(r -> MusicDbAndFadeUtils.db(tone, ratio, 1000, null, "2", r));
        // The Java paths take per-mille values, so 2000 means x2, about +6.02 dB (20·log10 2),
        // matching the "6" dB argument and the ratio "2" in the two calls above.
        Media.done(r -> MusicDbUtils.dbByJava(tone, java, 1000, cache, 2000, r));// per mille
        Media.done(r -> MusicDbAndFadeUtils.dbByJava(tone, java2, 1000, cache, 2000, r));
        for (String out : new String[]{db, ratio, java, java2}) {
            // All four outputs must sit 6 dB above the source within 1 dB and keep its 1 s length.
            assertEquals(out, toneDb + 6, Media.maxVolume(out), 1);
            assertAudio(out, 1, null, null);
        }
        String both = out("both.mp3"), neither = out("neither.mp3");
        Media.done(r -> MusicDbUtils.db(tone, both, 1000, "6", "2", r));// +6 dB, then x2
        Media.done(r -> MusicDbAndFadeUtils.db(tone, neither, 1000, null, null, r));
        // +6 dB and then x2 add up to about +12 dB.
        assertEquals(toneDb + 12, Media.maxVolume(both), 1);
        // With no dB and no ratio, the level stays as it was.
        assertEquals(toneDb, Media.maxVolume(neither), 1);
    }

    @Test
    public void denoiseKeepsTheVoiceBandAndDropsTheRest() {
        // 1650 Hz lies inside the 300–3000 Hz band passed below, and 12000 Hz lies outside it.
        String voice = Media.make(tmp.getRoot(), "voice.mp3", "-f", "lavfi", "-i", "sine=f=1650:d=1", "-ac", "2");
        String high = Media.make(tmp.getRoot(), "high.mp3", "-f", "lavfi", "-i", "sine=f=12000:d=1", "-ac", "2");
        String out = out("dn.mp3"), out2 = out("dn2.mp3"), outHigh = out("dnHigh.mp3");
        Media.done(r -> MusicDenoiseUtils.denoise(voice, out, 1000, 300, 3000, true, r));
        Media.done(r -> MusicDenoiseUtils.denoise(high, outHigh, 1000, 300, 3000, true, r));
        Media.done(r -> MusicDenoise2Utils.denoise(high, out2, 1000, cache, 300, 3000, true, r));
        assertAudio(out, 1, "48000", "2");
        // The in-band tone keeps its level within 3 dB.
        assertEquals(toneDb, Media.maxVolume(out), 3);
        assertTrue(Media.maxVolume(outHigh) < toneDb - 10);
        assertAudio(out2, 1, "48000", "2");
        // The second denoiser cuts the out-of-band tone by more than 20 dB, against the first's
        // 10.
        assertTrue(Media.maxVolume(out2) < toneDb - 20);
        // No .wav may be left in the cache folder once the runs have finished.
        assertEquals(0, new File(cache).list((dir, name) -> name.endsWith(".wav")).length);// first pass's wav
    }

    @Test
    public void echoRepeatsTheSoundAfterItsDelay() {
        // A 0.3 s pulse padded with silence to 1 s.
        String pulse = Media.make(tmp.getRoot(), "pulse.mp3", "-f", "lavfi", "-i", "sine=d=0.3,apad=whole_dur=1");
        String out = out("echo.mp3");
        Media.done(r -> MusicEchoUtils.echo(pulse, out, 1000, MusicEchoUtils.getOne(), r));// 500 ms delay
        assertAudio(out, 1.5, null, null);// with the echo's tail
        // The pulse ends at 0.3 s, so sound above -40 dB between 0.55 and 0.75 s can only be the
        // echo.
        assertTrue(Media.maxVolume(out, "atrim=0.55:0.75,") > -40);
    }

    @Test
    public void fadesLowerTheStartByFilterAndByPcm() {
        String out = out("fade.mp3"), out1 = out("fade1.wav");
        // Fades 300 ms in and 300 ms out using the "esin" curve.
        Media.done(r -> MusicFadeUtils.fadeInAndOut(true, music(tone), out, "esin", 300, 300, r));
        Media.done(r -> MusicFade1Utils.fadeInAndOut(true, music(tone), out1, cache, 300, 300, r));
        for (String o : new String[]{out, out1}) {
            assertAudio(o, 1, "48000", "2");
            // The first 50 ms must peak more than 6 dB below the middle, 0.4–0.6 s, in both the
            // filter version and the PCM version.
            assertTrue(o, Media.maxVolume(o, "atrim=0:0.05,") < Media.maxVolume(o, "atrim=0.4:0.6,") - 6);
        }
        assertEquals(1.0, Media.seconds(out1), 0.01);// no padding after the last PCM block
        // Bytes 0x00, 0x60 are the little-endian sample 24576. Doubled this is 49152, above 32767,
        // so the result is held at 0x7fff, written as 0xff, 0x7f.
        assertArrayEquals(new byte[]{-1, 0x7f}, MusicFade1Utils.dbBuff(2, new byte[]{0, 0x60}));// clipped, not wrapped
    }

    @Test
    public void mixAndSpliceLayTheClipsOnTheTimeline() {
        String out = out("mix.mp3");
        // The last arguments, 0 and 500, start the clips at 0 and 500 ms, so the two 1 s tones end
        // at 1.5 s.
        Media.done(r -> MusicMix2Utils.mix(Arrays.asList(new MixInfoEntity(tone, 0, 0, 100, 0), new MixInfoEntity(tone, 0, 0, 100, 500)), out, cache, r));
        assertAudio(out, 1.5, "48000", "2");
        // From 0.5 to 1 s both tones play at once. Two equal signals double the amplitude, so the
        // peak is about 6 dB higher.
        assertEquals(toneDb + 6, Media.maxVolume(out, "atrim=0.6:0.9,"), 1);// both at once

        String normal = out("splice.mp3"), fade = out("spliceFade.mp3");
        Media.done(r -> MusicSpliceUtils.spliceByNormal(Arrays.asList(music(tone), music(tone)), normal, r));
        assertAudio(normal, 2, "48000", "2");
        Media.done(r -> MusicSpliceUtils.spliceByFade(Arrays.asList(music(tone), music(tone)), fade, cache, 400, r));
        // A 400 ms crossfade overlaps the tones, giving 1 + 1 − 0.4 = 1.6 s.
        assertAudio(fade, 1.6, "48000", "2");

        String composed = out("compose.mp3");
        Media.done(r -> MusicComposeByStabilizeUtils.compose(Arrays.asList(music(tone), music(tone)), composed, cache, r));
        // Composing two 1 s tones gives 2 s at 48 kHz stereo.
        assertAudio(composed, 2, "48000", "2");
    }

    @Test
    public void silenceIsGeneratedAndRemoved() {
        String space = out("space.mp3");
        Media.done(r -> MusicSpaceUtils.getSpaceByMp3(500, space, r));
        assertAudio(space, 0.5, null, null);
        // A peak below -80 dB means the 500 ms clip holds only silence.
        assertTrue(Media.maxVolume(space) < -80);

        // 0.5 s tone, 1 s silence, 0.5 s tone: the pause shrinks to two 100 ms chunks
        String gap = Media.make(tmp.getRoot(), "gap.mp3", "-f", "lavfi", "-i", "aevalsrc=if(between(t\\,0.5\\,1.5)\\,0\\,0.5*sin(2*PI*440*t)):d=2");
        String out = out("noGap.mp3");
        Media.done(r -> MusicRemoveMuteUtils.remove(gap, out, cache, 10, 200, r));
        // 0.5 + 0.1 + 0.1 + 0.5 = 1.2 s, within 0.15.
        assertAudio(out, 1.2, "48000", "2");
    }

    @Test
    public void reverbWritesTheRequestedFormat() {
        String out = out("reverb.mp3");
        // done returns the run, so the progress pairs it recorded can be checked.
        Media.Run run = Media.done(r -> MusicReverbUtils.reverb(tone, out, 1000, cache, r));
        assertAudio(out, 1, "48000", "2");
        for (int[] p : run.progress) assertTrue("progress within its total (ms)", p[0] <= p[1]);
        // x1.5 is about +3.52 dB, since 20·log10 1.5 ≈ 3.52.
        assertEquals(toneDb + 3.5, Media.maxVolume(out), 1);// x1.5

        // a 0.9 square wave: x1.5 clips to full scale (wrapped, it would turn into -0.65)
        String square = "0.9*sgn(sin(2*PI*100*t))";
        // The same square wave on both channels, 1 s at 48 kHz.
        String loud = Media.make(tmp.getRoot(), "loud.wav", "-f", "lavfi", "-i", "aevalsrc=" + square + "|" + square + ":s=48000:d=1");
        String clipped = out("clipped.wav");
        Media.done(r -> MusicReverbUtils.reverb(loud, clipped, 1000, cache, r));
        // A peak of 0 dBFS within 0.5 dB shows the samples held at full scale.
        assertEquals(0, Media.maxVolume(clipped), 0.5);
    }

    @Test
    public void stereoIsComposedFromTwoTracksAndSeparated() {
        String silent = Media.make(tmp.getRoot(), "silent.mp3", "-f", "lavfi", "-i", "anullsrc=cl=mono", "-t", "1");
        String out = out("stereo.mp3");
        // The tone goes to the left channel and the silent file to the right, with no length model
        // applied.
        Media.done(r -> MusicStereoComposeUtils.compose(music(tone), music(silent), out, cache, MusicStereoComposeUtils.ModelEnum.NOT, r));
        assertAudio(out, 1, null, "2");
        assertEquals(toneDb, Media.maxVolume(out, LEFT), 1);
        assertTrue(Media.maxVolume(out, RIGHT) < -80);

        // the shorter right side is looped up to the left's length
        String half = Media.tone(tmp.getRoot(), "half.mp3", 0.5);
        String longer = out("long.wav");
        Media.done(r -> MusicStereoComposeUtils.compose(music(tone), music(half), longer, cache, MusicStereoComposeUtils.ModelEnum.LONG_MODEL, r));
        assertAudio(longer, 1, "48000", "2");
        // The 0.5 s right source would be silent by 0.6–0.7 s, so sound there shows it was
        // repeated.
        assertTrue(Media.maxVolume(longer, RIGHT + "atrim=0.6:0.7,") > -30);

        String right = out("right.mp3"), left = out("left.mp3");
        // The first flag set to false takes the right channel, which is silent here; true below
        // takes the left.
        Media.done(r -> MusicStereoSeparationUtils.separation(out, right, 1000, false, true, r));
        Media.done(r -> MusicStereoSeparationUtils.separation(out, left, 1000, true, true, r));
        assertAudio(left, 1, "48000", "2");
        assertTrue(Media.maxVolume(right) < -80);
        assertEquals(toneDb - 3, Media.maxVolume(left, RIGHT), 1);// one channel spread to two: -3 dB
    }

    @Test
    public void upendPlaysTheSoundBackwards() {
        // A 0.5 s pulse followed by 0.5 s of silence.
        String pulse = Media.make(tmp.getRoot(), "pulse.mp3", "-f", "lavfi", "-i", "sine=d=0.5,apad=whole_dur=1");
        String out = out("upend.mp3");
        Media.done(r -> MusicUpendUtils.upend(pulse, out, 1000, r));
        assertAudio(out, 1, null, null);
        // Reversed, the silence comes first, so 0–0.4 s is quiet and 0.6–0.9 s is loud.
        assertTrue(Media.maxVolume(out, "atrim=0:0.4,") < -60);
        assertTrue(Media.maxVolume(out, "atrim=0.6:0.9,") > -25);
    }

    @Test
    public void noiseReductionSubtractsTheNoisePrint() throws Exception {
        String noise = Media.make(tmp.getRoot(), "noise.pcm", "-f", "lavfi", "-i", "anoisesrc=a=0.1:d=0.1", "-f", "s16le");
        // The first 2048 bytes of the noise file, repeated three times below as the input.
        byte[] print = Arrays.copyOf(Files.readAllBytes(Paths.get(noise)), 2048);
        String in = out("in.pcm"), out = out("clean.pcm");
        Files.write(Paths.get(in), concat(print, print, print));
        Media.done(r -> MusicNoiseReductionUtils.reduceNoise(noise, in, out, r));
        // Subtracting the noise print must leave 3 × 2048 zero bytes.
        assertTrue(Arrays.equals(new byte[3 * 2048], Files.readAllBytes(Paths.get(out))));
    }

    @Test
    public void frequencyScanReadsLittleEndianPcmByBin() throws Exception {
        ByteBuffer nyquist = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);// +256, -256, ...
        for (int i = 0; i < 1024; i++) nyquist.putShort((short) (i % 2 == 0 ? 256 : -256));
        String pcm = out("nyquist.pcm"), silent = out("silent.pcm");
        Files.write(Paths.get(pcm), nyquist.array());
        Files.write(Paths.get(silent), new byte[2048]);
        MusicFrequencyUtils.detectFrequency(silent, 48000);// all zero: the scans stay inside the spectrum
        MusicFrequencyUtils.detectFrequency(pcm, 48000);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ALog");
        // Alternating +256 and −256 repeats every two samples, which is half of 48000, so both the
        // lowest and the highest frequency found are 24000 Hz. The last two ALog lines are read.
        assertEquals("Minimum Frequency: 24000.0 Hz", logs.get(logs.size() - 2).msg);
        assertEquals("Maximum Frequency: 24000.0 Hz", logs.get(logs.size() - 1).msg);
    }

    private static String size(String path) {
        // Width and height of the first video stream, joined as "WxH".
        return Media.probe(path, "stream=width", "v:0") + "x" + Media.probe(path, "stream=height", "v:0");
    }

    @Test
    public void formatConvertsContainerSizeAndRate() {
        String video = video();
        String out = out("o.avi");
        // The .avi name selects the container, scaled to 320x240 at 15 fps.
        Media.done(r -> VideoFormatUtils.convert(video, out, 1000, "320x240", 15, 5, r));
        assertEquals("avi", Media.probe(out, "format=format_name"));
        assertEquals("320x240", size(out));
        assertEquals("15/1", Media.probe(out, "stream=r_frame_rate", "v:0"));

        String rmvb = out("o.rmvb");
        Media.done(r -> VideoFormatUtils.convert(video, rmvb, 1000, "320x240", null, null, r));
        // The .rmvb name gives the format that ffprobe names "rm".
        assertEquals("rm", Media.probe(rmvb, "format=format_name"));

        String gp = out("o.3gp");
        Media.done(r -> VideoFormatUtils.convert(tone, gp, 1000, null, null, null, r));
        // An audio-only input to .3gp must come out with an audio bit rate of about 64000 b/s,
        // within 8000.
        assertEquals(64000, Double.parseDouble(Media.probe(gp, "stream=bit_rate", "a:0")), 8000);
    }

    @Test
    public void screenshotWritesTheFrameAtTheTime() {
        String video = video();
        String dark = out("dark.jpg"), light = out("light.jpg");
        // 0.2 s falls in the black half of the clip and 0.8 s in the white half.
        Media.done(r -> VideoCutImageUtils.toImage(video, "00:00.200", 1000, dark, r));
        Media.done(r -> VideoCutImageUtils.toImage(video, "00:00.800", 1000, light, r));
        // The frame keeps the source clip's size.
        assertEquals("160x120", size(light));
        assertTrue(Media.luma(dark) < 40);
        assertTrue(Media.luma(light) > 200);
    }

    @Test
    public void speedAppliesEachSpeedToItsOwnStream() {
        String video = video();
        String out = out("speed.mp4");
        // A speed of 200 on the video doubles its length, 1 s × 200 / 100 = 2 s, while 100 leaves
        // the audio at 1 s.
        Media.done(r -> VideoSpeedUtils.speed(video, out, 1000, 200, 100, 5, r));
        assertEquals(2, Media.stream(out, "v:0"), 0.2);
        assertEquals(1, Media.stream(out, "a:0"), 0.1);
    }

    @Test
    public void gifTakesTheRangeAtTheFrameRate() {
        String video = video();
        String out = out("o.gif");
        // Starts at 0.6 s and runs 0.4 s, so the GIF covers only the white part and lasts about
        // 0.4 s.
        Media.done(r -> VideoToGifUtils.toGif(video, "00:00.600", "00:00.400", 400, "10", out, r));
        assertEquals("gif", Media.probe(out, "stream=codec_name", "v:0"));
        assertEquals(0.4, Media.seconds(out), 0.1);
        assertTrue(Media.luma(out) > 200);
    }

    @Test
    public void musicIsExtractedFromTheVideo() {
        String video = video();
        String out = out("o.mp3");
        Media.done(r -> VideoToMusicUtils.toMusic(video, out, 1000, true, r));
        assertEquals("48000", Media.probe(out, "stream=sample_rate", "a:0"));
        assertEquals("2", Media.probe(out, "stream=channels", "a:0"));
        // A null video codec means the output holds no video stream.
        assertNull(Media.probe(out, "stream=codec_name", "v:0"));

        String ogg = out("o.ogg");
        Media.done(r -> VideoToMusicUtils.toMusic(video, ogg, 1000, true, r));
        assertEquals("vorbis", Media.probe(ogg, "stream=codec_name", "a:0"));
    }

    @Test
    public void upendReversesPictureAndSound() {
        String video = video();
        String out = out("upend.mp4");
        // With these flags the picture runs backwards and starts white, and the reversed audio
        // starts in the clip's trailing silence.
        Media.done(r -> VideoUpendUtils.upend(video, out, 1000, true, false, true, 5, r));
        assertTrue(Media.luma(out) > 200);
        assertTrue(Media.maxVolume(out, "atrim=0:0.4,") < -60);
        assertEquals(1, Media.seconds(out), 0.1);

        String muted = out("muted.mp4");
        // With the first two flags swapped, the output has no audible sound.
        Media.done(r -> VideoUpendUtils.upend(video, muted, 1000, false, true, true, 5, r));
        assertTrue(Media.maxVolume(muted) < -80);
    }

    @Test
    public void musicIsPutUnderTheVideo() {
        String video = video(), out = out("dub.mp4");
        // The listener's result is the output path.
        assertEquals(out, Media.callback(l -> MusicComposeVideoUtils.composeVideoAndMusicByProgress(activity(), tone, video, out, 1000, false, l)));
        assertEquals("h264", Media.probe(out, "stream=codec_name", "v:0"));
        assertTrue(Media.maxVolume(out, "atrim=0.6:0.9,") > -25);// the tone, not the video's silence
    }

    @Test
    public void albumsShowEachImageInTurn() {
        List<String> images = Arrays.asList(
                Media.make(tmp.getRoot(), "black.jpg", "-f", "lavfi", "-i", "color=c=black:s=64x48", "-frames:v", "1"),
                Media.make(tmp.getRoot(), "white.jpg", "-f", "lavfi", "-i", "color=c=white:s=64x48", "-frames:v", "1"));
        String out = out("album.mp4"), out2 = out("album2.mp4"), out3 = out("album3.mp4");
        // Each of the three builders shows the two images for 0.5 s each, giving 1 s at 320x240
        // with the black image first.
        Media.done(r -> VideoAlbumUtils.album(false, tone, out, tmp.getRoot().getPath(), "320x240", images, 0.5, r));
        Media.done(r -> VideoAlbum2Utils.album(false, tone, out2, tmp.getRoot().getPath(), "320x240", images, 0.5, r));
        Media.done(r -> VideoAlbum3Utils.album(false, tone, out3, tmp.getRoot().getPath(), "320x240", images, 0.5, r));
        for (String o : new String[]{out, out2, out3}) {
            assertEquals(o, "320x240", size(o));
            assertEquals(o, 1, Media.stream(o, "v:0"), 0.15);
            assertTrue(o, Media.luma(o) < 40);
        }

        // no audio file: the images' own length; images of another shape: scaled to the album's
        String silent = out("silent.mp4"), mixed2 = out("mixed2.mp4"), mixed3 = out("mixed3.mp4");
        // none.mp3 is never written, so the length comes from the images alone: 2 × 0.5 s.
        Media.done(r -> VideoAlbumUtils.album(false, out("none.mp3"), silent, tmp.getRoot().getPath(), "320x240", images, 0.5, r));
        assertEquals(1, Media.seconds(silent), 0.15);
        // A 48x64 portrait image mixed with a 64x48 one, to check both are scaled to the album's
        // 320x240.
        List<String> mixed = Arrays.asList(images.get(0), Media.make(tmp.getRoot(), "tall.jpg", "-f", "lavfi", "-i", "color=c=white:s=48x64", "-frames:v", "1"));
        Media.done(r -> VideoAlbum2Utils.album(false, tone, mixed2, tmp.getRoot().getPath(), "320x240", mixed, 0.5, r));
        Media.done(r -> VideoAlbum3Utils.album(false, tone, mixed3, tmp.getRoot().getPath(), "320x240", mixed, 0.5, r));
        assertEquals("320x240", size(mixed2));
        assertEquals("320x240", size(mixed3));
    }
    private static byte[] concat(byte[]... parts) {
        // Sizes the result from the first part, so three 2048-byte parts give 6144 bytes. A longer
        // later part is cut to that size, and a shorter one makes arraycopy throw.
        byte[] all = new byte[parts.length * parts[0].length];
        for (int i = 0; i < parts.length; i++) System.arraycopy(parts[i], 0, all, i * parts[0].length, parts[0].length);
        return all;
    }
}
