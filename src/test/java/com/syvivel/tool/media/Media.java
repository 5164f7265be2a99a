package com.syvivel.tool.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.syvivel.common.impl.OnStringListener;
import com.syvivel.ffmpeg.impl.OnFFmpegRunListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Test helper: makes tiny media with the host's ffmpeg, reads results back with ffprobe, waits for jobs. */
public class Media {

    /** Runs the host's ffmpeg (not the app's bridge) to make an input file: dir/name. */
    public static String make(File dir, String name, String... args) {
        String out = new File(dir, name).getPath();
        // -y overwrites outputs left by earlier runs, and -v error keeps the merged output short.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out);
        // The test fails here if ffmpeg cannot make the input.
        assertEquals(0, run(cmd).exit);
        return out;
    }

    /** A 440 Hz sine of the given length, stereo 44.1 kHz, 1/8 full scale (about -18 dB). */
    public static String tone(File dir, String name, double seconds) {
        return make(dir, name, "-f", "lavfi", "-i", "sine=f=440:d=" + seconds, "-ac", "2");
    }

    /** 1 s 160x120 video at 10 fps, black then white from 0.5 s, with a tone for 0.5 s then silence. */
    public static String video(File dir, String name) {
        // apad pads the 0.5 s tone to 1 s, so -shortest keeps the whole 1 s of video.
        return make(dir, name, "-f", "lavfi", "-i", "color=c=white:s=160x120:r=10:d=1,fade=in:st=0.5:d=0.1",
                "-f", "lavfi", "-i", "sine=d=0.5,apad=whole_dur=1", "-pix_fmt", "yuv420p", "-shortest");
    }

    /** One ffprobe value, e.g. probe(p, "stream=channels", "a:0"); null when it cannot read it. */
    public static String probe(String path, String entry, String... stream) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        // Only the first stream selector is used.
        if (stream.length > 0) cmd.addAll(Arrays.asList("-select_streams", stream[0]));
        // nw=1:nk=1 prints the bare value with no section wrapper and no key.
        cmd.addAll(Arrays.asList("-show_entries", entry, "-of", "default=nw=1:nk=1", path));
        Result r = run(cmd);
        // Only the first line is kept, which is the first matching stream.
        return r.exit != 0 || r.out.isEmpty() ? null : r.out.split("\n")[0].trim();
    }

    public static double seconds(String path) {
        String d = probe(path, "format=duration");
        // -1 when ffprobe has no duration; ProbeRetriever turns that into null.
        return d == null ? -1 : Double.parseDouble(d);
    }

    /** A stream's duration (seconds), e.g. stream(p, "v:0"). */
    public static double stream(String path, String stream) {
        // A stream with no duration makes parseDouble throw instead of returning -1.
        return Double.parseDouble(probe(path, "stream=duration", stream));
    }

    /** Max volume in dB (ffmpeg volumedetect) after an optional filter prefix such as "atrim=0:0.4,". */
    public static double maxVolume(String path, String... filter) {
        // The prefix must end with a comma so it chains into volumedetect.
        String af = (filter.length > 0 ? filter[0] : "") + "volumedetect";
        Result r = run(Arrays.asList("ffmpeg", "-i", path, "-af", af, "-f", "null", "-"));
        // 11 is the length of "max_volume:". The value is read from the merged output up to " dB".
        String line = r.out.substring(r.out.indexOf("max_volume:") + 11);
        return Double.parseDouble(line.substring(0, line.indexOf(" dB")).trim());
    }

    /** The first frame's mean brightness, 0..255. */
    public static int luma(String path) {
        try {
            // Scaling to 1x1 in gray leaves one byte, about the frame's mean luma.
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-frames:v", "1", "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "gray", "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] b = p.getInputStream().readAllBytes();
            p.waitFor();
            // Masked to read the byte as 0..255.
            return b[0] & 0xff;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static class Result { int exit; String out; }

    static Result run(List<String> cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            Result r = new Result();
            // Read before waitFor so a full pipe cannot block the process.
            r.out = new String(p.getInputStream().readAllBytes());
            r.exit = p.waitFor();
            return r;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until done, so callbacks posted from worker threads are delivered. */
    public static void await(BooleanSupplier done) {
        // Any wait longer than 60 s fails the test.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            // Each pass runs callbacks posted to the main looper, since the condition is checked
            // on the test thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Delivers callbacks posted in the same step that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a job with a listener and waits for it to finish. */
    public static Run done(Consumer<Run> job) {
        Run run = new Run();
        job.accept(run);
        // Fails unless the job ends with onFinish.
        return run.await("finish");
    }

    /** Runs a popup form of a job and waits for the string it hands back. */
    public static String callback(Consumer<OnStringListener> job) {
        String[] got = new String[1];
        // A separate flag, because the handed-back string may itself be null.
        boolean[] called = new boolean[1];
        job.accept(s -> {
            got[0] = s;
            called[0] = true;
        });
        await(() -> called[0]);
        return got[0];
    }

    /** Records what a job reports. */
    public static class Run implements OnFFmpegRunListener {
        public final List<int[]> progress = new ArrayList<>();
        public String end;// finish, error or cancel
        public String error;

        @Override
        public void progress(int progress, int allTime) {
            this.progress.add(new int[]{progress, allTime});
        }

        @Override
        public void onFinish() {
            end = "finish";
        }

        @Override
        public void onError(String s) {
            end = "error";
            error = s;
        }

        @Override
        public void onCancel() {
            end = "cancel";
        }

        /** Waits for the end and checks it. */
        public Run await(String expected) {
            Media.await(() -> end != null);
            // The error text is the assertion message, so a failed job shows why.
            assertEquals(error, expected, end);
            return this;
        }
    }

    /** The device's decoder reads real metadata; on the host ffprobe does that. */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbeRetriever {
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        protected String extractMetadata(int key) {
            if (key == MediaMetadataRetriever.METADATA_KEY_DURATION) {
                double s = seconds(path);
                // Duration in whole ms as a string, for example 1.0 s gives "1000"; null when
                // ffprobe cannot read it.
                return s < 0 ? null : String.valueOf(Math.round(s * 1000));
            }
            // Any key other than duration and width reads as height.
            String entry = key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? "stream=width" : "stream=height";
            return probe(path, entry, "v:0");
        }

        @Implementation
        protected void release() {
        }
    }
}
