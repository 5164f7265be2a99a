/*
 * Exercises the media library under Robolectric. Folder scans and MediaStore rows are turned into
 * MediaFileEntity lists, and MediaDataUtils gives each listener the cached list before a
 * background refresh replaces it. The tests also run the equalizer on raw PCM, encode a GIF,
 * download and join m3u8 segments over a loopback server, and drive the progress popup during a
 * live ffmpeg job. setUp registers the Store provider under the "media" authority, so the
 * library's MediaStore queries and deletes reach Store's static cursors and list. Background work
 * is awaited through Media.await conditions, so the assertions follow the order in which the
 * callbacks arrive.
 */
package com.syvivel.tool.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syvivel.common.utils.SystemUtils;
import com.syvivel.tool.media.base.FFmpegBase;
import com.syvivel.tool.media.data.MediaDataUtils;
import com.syvivel.tool.media.data.OnMediaFileListener;
import com.syvivel.tool.media.emun.MediaFileTypeEnum;
import com.syvivel.tool.media.entity.MediaFileEntity;
import com.syvivel.tool.media.model.equalizer.entity.entity.EqualizerEntity;
import com.syvivel.tool.media.model.equalizer.popup.CreateEqualizerPopupWindows;
import com.syvivel.tool.media.model.equalizer.utils.EqualizerUtils;
import com.syvivel.tool.media.popup.ProgressPopup;
import com.syvivel.tool.media.utils.GifEncodedUtils;
import com.syvivel.tool.media.utils.MediaQueryUtils;
import com.syvivel.tool.media.utils.ffmpeg.VideoDownM3u8Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Media queries and data cache, equalizer, GIF encoder, m3u8 segment download, progress popup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Media.ProbeRetriever.class)
public class MediaLibraryTest {
    /**
     * Gives each test a fresh root folder; setUp makes the "media" subfolder inside it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    private File dir;

    /** The system media library: rows the test puts in, paths deleted from it. */
    public static class Store extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, so tests can only reach its
         * state this way. A query for a kind whose cursor no test has set returns null.
         */
        static MatrixCursor audio, video;
        /**
         * Never cleared, so it collects the selection arguments of every delete made by any test
         * in the same JVM.
         */
        static final List<String> deleted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Any URI whose path contains "audio" gets the audio cursor, and every other URI gets
            // the video cursor.
            return uri.getPath().contains("audio") ? audio : video;
        }
        /**
         * Takes the selection arguments as the deleted paths and reports one row removed, whatever
         * the selection string says.
         */
        @Override public int delete(Uri uri, String s, String[] args) { deleted.addAll(Arrays.asList(args)); return 1; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Points the static context exposed by SystemUtils at the Robolectric application. Then a
        // started activity is built for the popups and listeners, and the Store provider is set
        // up.
        SystemUtils.context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = tmp.newFolder("media");
        Robolectric.setupContentProvider(Store.class, "media");
    }

    /**
     * Keeps the list order, so the tests can check how the results are sorted.
     */
    private static List<String> names(List<MediaFileEntity> list) {
        List<String> names = new ArrayList<>();
        for (MediaFileEntity e : list) names.add(e.getName());
        return names;
    }

    @Test
    public void folderListsMusicAndVideoNewestFirst() throws Exception {
        // Moving old.mp3 back 60 s makes new.mp4 the newest file, so new.mp4 must come first.
        new File(Media.tone(dir, "old.mp3", 0.2)).setLastModified(System.currentTimeMillis() - 60000);
        Media.video(dir, "new.mp4");
        Media.tone(dir, "skip.mp3", 0.2);
        new File(dir, "note.txt").createNewFile();
        // The third argument is dir/skip, and skip.mp3 starts with that path; the expected list
        // shows that skip.mp3 is left out and note.txt is ignored. Asking for MUSIC still returns
        // the video.
        List<MediaFileEntity> list = MediaQueryUtils.getMediaList(MediaFileTypeEnum.MUSIC, dir.getPath(), new File(dir, "skip").getPath());
        assertEquals(Arrays.asList("new.mp4", "old.mp3"), names(list));
        // The clip from Media.video lasts about 1 s, so its duration must read 1000 ms within 50
        // ms.
        assertEquals(1000, list.get(0).getDuration(), 50);
        assertEquals(MediaFileTypeEnum.VIDEO, list.get(0).getFileType());
    }

    @Test
    public void mediaStoreRowsBecomeEntitiesOfExistingFiles() {
        String tone = Media.tone(dir, "a.mp3", 0.2), video = Media.video(dir, "v.mp4");
        Store.audio = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA});
        Store.audio.addRow(new Object[]{"a", 200, tone});
        // This row points to a file that is never written, and the expected result shows that such
        // rows are dropped.
        Store.audio.addRow(new Object[]{"gone", 300, new File(dir, "gone.mp3").getPath()});
        Store.video = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION});
        Store.video.addRow(new Object[]{video, "160x120", new File(video).length(), 1000});
        List<MediaFileEntity> music = MediaQueryUtils.getMediaList(MediaFileTypeEnum.MUSIC, null);
        assertEquals(Collections.singletonList("a.mp3"), names(music));
        assertEquals(200, music.get(0).getDuration());
        List<MediaFileEntity> videos = MediaQueryUtils.getMediaList(MediaFileTypeEnum.VIDEO, null);
        assertEquals(video, videos.get(0).getPath());
        assertEquals(1000, videos.get(0).getDuration());
        // Passing the folder that holds both files as the excluded path leaves nothing.
        assertTrue(MediaQueryUtils.getMediaList(MediaFileTypeEnum.VIDEO, dir.getPath()).isEmpty());// excluded folder
    }

    @Test
    public void listenersGetTheCachedListThenTheFreshOneAndUpdates() {
        Media.tone(dir, "a.mp3", 0.2);
        List<List<MediaFileEntity>> got = new ArrayList<>();
        int[] refreshed = new int[1];
        OnMediaFileListener listener = new OnMediaFileListener() {
            @Override public void callback(List<MediaFileEntity> list) { got.add(list); }
            @Override public void finishRefresh() { refreshed[0]++; }
        };
        // The first callback arrives at once with the still-empty cache. A refresh then runs and
        // ends in finishRefresh, which bumps the counter.
        MediaDataUtils.addListener(activity, MediaFileTypeEnum.MUSIC, dir.getPath(), null, listener);
        assertTrue(got.get(0).isEmpty());// nothing cached yet
        Media.await(() -> refreshed[0] == 1);
        assertEquals(Collections.singletonList("a.mp3"), names(got.get(got.size() - 1)));

        List<List<MediaFileEntity>> second = new ArrayList<>();
        MediaDataUtils.addListener(activity, MediaFileTypeEnum.MUSIC, dir.getPath(), null, new OnMediaFileListener() {
            @Override public void callback(List<MediaFileEntity> list) { second.add(list); }
            @Override public void finishRefresh() { }
        });
        // Checked straight after registration, so this list can only have come from the cache
        // filled by the first refresh.
        assertEquals(Collections.singletonList("a.mp3"), names(second.get(0)));// from the cache

        // The second registration also starts a refresh, and this listener sees it too, so the
        // counter reaches 2 before the update.
        Media.await(() -> refreshed[0] == 2);
        String added = Media.tone(dir, "b.mp3", 0.2), gone = new File(dir, "gone.mp3").getPath();
        // Gives one new path to scan and one removed path; the checks below show the scan reaching
        // MediaScannerConnection and the removal reaching the provider's delete.
        MediaDataUtils.updateMedia(added, gone);
        Media.await(() -> refreshed[0] == 3);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(added));
        assertEquals(Collections.singletonList(gone), Store.deleted);
        // After the third refresh, the first listener's latest list holds a.mp3 and b.mp3.
        assertEquals(2, got.get(got.size() - 1).size());
    }

    /** Peak of 16-bit little-endian PCM. */
    private static int peak(String pcm) throws Exception {
        // Samples are read as signed shorts. A trailing odd byte is skipped by the remaining() > 1
        // test, and an empty file gives 0. For example, samples 100 and -300 give 300.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(pcm))).order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        while (b.remaining() > 1) peak = Math.max(peak, Math.abs(b.getShort()));
        return peak;
    }

    @Test
    public void equalizerScalesOnlyItsBand() throws Exception {
        // One second of a 3000 Hz sine as raw 48 kHz stereo s16le.
        String in = Media.make(dir, "in.pcm", "-f", "lavfi", "-i", "sine=f=3000:d=1", "-ar", "48000", "-ac", "2", "-f", "s16le");
        String boosted = new File(dir, "boost.pcm").getPath(), other = new File(dir, "other.pcm").getPath();
        // The 2000–4000 Hz band contains 3000 Hz, and a band value of 200 shows up as a doubled
        // peak (a ratio of 2 ± 0.2).
        Media.done(r -> EqualizerUtils.eqByFile(new File(in), new File(boosted), 48000, Collections.singletonList(new EqualizerEntity(2000, 4000, 200)), r));
        // The 100–1000 Hz band misses the tone, so the peak stays within 10%.
        Media.done(r -> EqualizerUtils.eqByFile(new File(in), new File(other), 48000, Collections.singletonList(new EqualizerEntity(100, 1000, 200)), r));
        assertEquals(2.0, peak(boosted) / (double) peak(in), 0.2);
        assertEquals(1.0, peak(other) / (double) peak(in), 0.1);

        String low = new File(dir, "low.pcm").getPath();// a band above all bins of a low rate
        // At a declared rate of 8000 the bins reach only 4000 Hz, so the 10–16 kHz band matches no
        // bin and the peak is unchanged.
        Media.done(r -> EqualizerUtils.eqByFile(new File(in), new File(low), 8000, Collections.singletonList(new EqualizerEntity(10000, 16000, 200)), r));
        assertEquals(1.0, peak(low) / (double) peak(in), 0.1);
    }

    @Test
    public void equalizerPopupChecksTheRangeBeforeHandingItOn() {
        CreateEqualizerPopupWindows popup = new CreateEqualizerPopupWindows(activity);
        int[] range = new int[2];
        // Opens with a minimum of 300 above a maximum of 200, so the first confirm must be refused
        // with a toast while the popup stays open.
        popup.show(300, 200, (min, max) -> { range[0] = min; range[1] = max; });
        View view = popup.getContentView();
        view.findViewById(R.id.tv_right).performClick();
        Media.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("最低参数必须小于最高参数", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        ((EditText) view.findViewById(R.id.et_stop)).setText("3000");
        view.findViewById(R.id.tv_right).performClick();
        Media.await(() -> !popup.isShowing());
        assertArrayEquals(new int[]{300, 3000}, range);
    }

    @Test
    public void gifEncoderWritesTheImagesAsFrames() {
        List<String> images = Arrays.asList(
                Media.make(dir, "black.jpg", "-f", "lavfi", "-i", "color=c=black:s=64x48", "-frames:v", "1"),
                Media.make(dir, "white.jpg", "-f", "lavfi", "-i", "color=c=white:s=64x48", "-frames:v", "1"));
        String out = new File(dir, "o.gif").getPath();
        // The value that reaches the listener must be null for a successful encode.
        assertNull(Media.callback(l -> GifEncodedUtils.createGif(images, out, 64, 48, 0.2, l)));
        assertEquals("gif", Media.probe(out, "stream=codec_name", "v:0"));
        assertEquals("64", Media.probe(out, "stream=width", "v:0"));
        // Two frames at 0.2 s each give 0.4 s.
        assertEquals(0.4, Media.seconds(out), 0.05);
        assertTrue(Media.luma(out) < 40);
    }

    @Test
    public void m3u8SegmentsAreDownloadedAndJoinedInOrder() throws Exception {
        // Two 0.5 s MPEG-TS segments, black then white, kept as bytes to compare with the joined
        // output.
        byte[] s0 = Files.readAllBytes(Paths.get(Media.make(dir, "s0.ts", "-f", "lavfi", "-i", "color=c=black:s=64x48:r=10:d=0.5", "-f", "mpegts")));
        byte[] s1 = Files.readAllBytes(Paths.get(Media.make(dir, "s1.ts", "-f", "lavfi", "-i", "color=c=white:s=64x48:r=10:d=0.5", "-f", "mpegts")));
        // Binding to port 0 picks a free loopback port. The handler serves any request path from
        // dir, so the playlist URLs map straight onto the segment files.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = Files.readAllBytes(new File(dir, ex.getRequestURI().getPath()).toPath());
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String m3u8 = new File(dir, "list.m3u8").getPath();
            Files.write(Paths.get(m3u8), ("#EXTM3U\n#EXTINF:0.5,\n" + base + "/s0.ts\n#EXTINF:0.5,\n" + base + "/s1.ts\n#EXT-X-ENDLIST\n").getBytes());
            String out = new File(tmp.getRoot(), "out.ts").getPath();
            Files.write(Paths.get(out), new byte[]{1, 2, 3});// left by an earlier run
            Media.done(r -> VideoDownM3u8Utils.convert(m3u8, 1000, out, tmp.getRoot().getPath(), r));
            byte[] all = Files.readAllBytes(Paths.get(out));
            // A length of exactly s0 plus s1 shows that the stale 3 bytes were replaced rather
            // than kept, and that the segments were joined byte for byte.
            assertEquals(s0.length + s1.length, all.length);
            // The tail equals s1, so the segments keep their playlist order.
            assertArrayEquals(s1, Arrays.copyOfRange(all, s0.length, all.length));
            assertTrue(Media.luma(out) < 40);

            Media.Run failed = new Media.Run();// the output's folder is gone
            VideoDownM3u8Utils.convert(m3u8, 1000, new File(dir, "gone/out.ts").getPath(), tmp.getRoot().getPath(), failed);
            failed.await("error");
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void progressPopupShowsProgressAndItsCancelStopsTheJob() {
        ProgressPopup popup = new ProgressPopup(activity);
        popup.show();
        // The four-argument form shows the second bar.
        popup.setPercent(1, 2, 0, 1);
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.rly_sb_2).getVisibility());
        Media.Run run = new Media.Run() {
            @Override public void progress(int progress, int allTime) {
                super.progress(progress, allTime);
                // Forwards each ffmpeg report to the two-argument setPercent, which the later
                // check shows hiding the second bar.
                popup.setPercent(progress, allTime);
            }
        };
        String out = new File(dir, "long.wav").getPath();
        // -re makes ffmpeg produce the 30 s sine in real time, so the job is still running when
        // cancel is clicked; the SeekBar later reads 30000 as its maximum.
        FFmpegBase.runCmd(new String[]{"ffmpeg", "-re", "-f", "lavfi", "-i", "sine=d=30", "-y", out}, 30000, run);
        // Waits for at least two reports, the last one past 0, so the popup has taken real
        // progress.
        Media.await(() -> run.progress.size() > 1 && run.progress.get(run.progress.size() - 1)[0] > 0);
        View view = popup.getContentView();
        assertEquals(View.GONE, view.findViewById(R.id.rly_sb_2).getVisibility());
        assertEquals(30000, ((SeekBar) view.findViewById(R.id.sb_percent1)).getMax());
        // Early in a 30 s job the percent is below 10, shown with a leading zero and two decimals,
        // such as 05.12%.
        assertTrue(((TextView) view.findViewById(R.id.tv_percent)).getText().toString().matches("0\\d\\.\\d\\d%"));
        view.findViewById(R.id.tv_cancel).performClick();
        // Cancel must reach the run's cancel callback and also close the popup.
        run.await("cancel");
        assertFalse(popup.isShowing());
    }
}
