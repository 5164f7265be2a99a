/*
 * Runs real FFmpeg command lines through FFmpegBase against files in a temporary folder. Media.Run
 * gathers callbacks: progress pairs of [done, total] and a named end ("finish", "error" or
 * "cancel") that await blocks on. Media.tone writes an input file and Media.seconds measures an
 * output's length. FFmpegBase is called statically, so its state is shared across runs; the cancel
 * test checks that a run started after a cancel behaves normally.
 */
package com.syvivel.ffmpeg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvivel.ffmpeg.entity.FFmpegCmdEntity;
import com.syvivel.tool.media.Media;
import com.syvivel.tool.media.base.FFmpegBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** The runner's rules: progress, chained commands, cancel, error report (native bridge in stubs/ffmpeg). */
@RunWith(RobolectricTestRunner.class)
public class FFmpegRunnerTest {
    /**
     * A fresh folder per test, deleted afterwards, so output paths never clash between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String[] cmd(String... args) {
        // Puts "ffmpeg" in front as the first argument; cmd("-i", "x") gives {"ffmpeg", "-i",
        // "x"}.
        String[] all = new String[args.length + 1];
        all[0] = "ffmpeg";
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    @Test
    public void progressStartsAtZeroAndReachesTheOutputTime() throws Exception {
        String in = Media.tone(tmp.getRoot(), "in.mp3", 1);
        String out = new File(tmp.getRoot(), "out.wav").getPath();
        Media.Run run = new Media.Run();
        // 1000 is the total handed to the runner, in ms for the 1 s input, and it reappears as the
        // second value of every progress pair.
        FFmpegBase.runCmd(cmd("-i", in, "-y", out), 1000, run);
        run.await("finish");
        // The first report is {0, 1000}, sent before any output time is known.
        assertArrayEquals(new int[]{0, 1000}, run.progress.get(0));
        int[] last = run.progress.get(run.progress.size() - 1);
        assertEquals(1000, last[1]);
        // The last done value must exceed 900 without having to hit 1000 exactly.
        assertTrue(last[0] > 900);
        assertEquals(1.0, Media.seconds(out), 0.05);
    }

    @Test
    public void chainedCommandsRunInOrderWithSummedProgress() throws Exception {
        String in = Media.tone(tmp.getRoot(), "in.mp3", 1);
        String a = new File(tmp.getRoot(), "a.wav").getPath();
        String b = new File(tmp.getRoot(), "b.wav").getPath();
        Media.Run run = new Media.Run();
        // the second step reads the first step's output
        FFmpegBase.runCmdList(Arrays.asList(
                new FFmpegCmdEntity(cmd("-i", in, "-t", "0.5", "-y", a), 500),
                new FFmpegCmdEntity(cmd("-i", a, "-y", b), 500)), run);
        run.await("finish");
        // b lasting 0.5 s shows that the second step read a, which the first step cut with -t 0.5.
        assertEquals(0.5, Media.seconds(b), 0.05);
        int[] last = run.progress.get(run.progress.size() - 1);
        assertEquals(1000, last[1]);
        assertTrue(last[0] > 900);
    }

    @Test
    public void errorIsReportedAndStopsTheChain() throws Exception {
        String b = new File(tmp.getRoot(), "b.wav").getPath();
        Media.Run run = new Media.Run();
        // The first step's input does not exist, so it must fail; the second step would otherwise
        // make b from a sine source.
        FFmpegBase.runCmdList(Arrays.asList(
                new FFmpegCmdEntity(cmd("-i", new File(tmp.getRoot(), "none.mp3").getPath(), "-y", b), 500),
                new FFmpegCmdEntity(cmd("-f", "lavfi", "-i", "sine=d=1", "-y", b), 500)), run);
        run.await("error");
        // The pause gives a wrongly started second step time to write b; b's absence shows that
        // the chain stopped.
        Thread.sleep(300);
        assertFalse(new File(b).exists());
    }

    @Test
    public void cancelStopsTheRunningCommandAndTheNextRunIsClean() throws Exception {
        String out = new File(tmp.getRoot(), "long.wav").getPath();
        Media.Run run = new Media.Run();
        // -re reads the input in real time, so this runs 30 s unless cancelled
        FFmpegBase.runCmd(cmd("-re", "-f", "lavfi", "-i", "sine=d=30", "-y", out), 30000, run);
        // More than one report means progress has moved past the opening zero, so ffmpeg is really
        // running.
        Media.await(() -> run.progress.size() > 1);
        long start = System.currentTimeMillis();
        FFmpegBase.cancel();
        run.await("cancel");
        // The cancel callback must arrive well within 5 s of a 30 s job.
        assertTrue(System.currentTimeMillis() - start < 5000);

        Media.Run next = new Media.Run();
        // Reuses the same output path with -y; the 0.2 s length checked below proves that this run
        // was not hit by the earlier cancel.
        FFmpegBase.runCmd(cmd("-f", "lavfi", "-i", "sine=d=0.2", "-y", out), 200, next);
        next.await("finish");
        assertEquals(0.2, Media.seconds(out), 0.05);
    }
}
