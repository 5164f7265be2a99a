/*
 * Tests the m3u8 download screen against a real HTTP server on loopback. The server serves an HLS
 * playlist and its 1 s segments, which the host's ffmpeg builds in a temporary folder. setUp makes
 * the files, starts the server on a free port, grants storage write permission and opens the
 * screen, while tearDown frees any held request and stops the server. The holdSegments flag and
 * the hold latch let a test keep segment requests waiting so it can cancel mid-download. Results
 * are judged from the success text, the latest toast and the prefixed files in the app's video
 * folder.
 */
package com.syvivel.masterofformat.module.video.m3u8;

import static com.syvivel.masterofformat.module.Screens.tap;
import static com.syvivel.masterofformat.module.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.module.Screens;
import com.syvivel.tool.media.Media;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/** A playlist of 1 s segments that the test makes with ffmpeg, served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class M3u8ToMp4ActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    /**
     * Opened once, by the stop test or by tearDown, which frees every request parked on it.
     */
    private final CountDownLatch hold = new CountDownLatch(1);
    /**
     * Volatile because the server's handler threads read it while the test thread sets it.
     */
    private volatile boolean holdSegments;
    private M3u8ToMp4Activity screen;

    @Before
    public void setUp() throws Exception {
        File dir = tmp.getRoot();
        // 3 s of video and sine audio split into 1 s .ts segments, where a list size of 0 keeps
        // every segment in the playlist.
        Media.make(dir, "index.m3u8", "-f", "lavfi", "-i", "testsrc=s=160x120:r=10:d=3", "-f", "lavfi", "-i", "sine=d=3",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0");
        // Port 0 picks a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request path maps straight onto the temporary folder.
            File file = new File(dir, exchange.getRequestURI().getPath());
            try {
                // Only .ts requests wait, so the playlist itself still loads.
                if (holdSegments && file.getName().endsWith(".ts")) hold.await();
            } catch (InterruptedException ignored) {
            }
            // A missing file is answered with 404 and no body, which the -1 length tells
            // sendResponseHeaders.
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Screens.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Screens.start(M3u8ToMp4Activity.class, null);
    }

    @After
    public void tearDown() {
        // Opening the latch first frees any handler thread still parked on it.
        hold.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private File[] downloads() {
        // Only files with the download prefix count, so outputs from other screens in the same
        // folder are ignored, and requireNonNull fails if the folder is absent.
        return Objects.requireNonNull(new File(new MyPathConfig().getMusicMyVideoPath()).listFiles((d, n) -> n.startsWith("m3u8下载_")));
    }

    @Test
    public void pastedPlaylistDownloadsIntoAPlayableFile() {
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", url("/index.m3u8")));
        // The playlist address reaches the screen only through the clipboard and this button.
        tap(screen, R.id.tv_pass);
        tap(screen, R.id.tv_save);
        Media.await(() -> text("下载成功") != null);
        File[] files = downloads();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4"));
        // Three 1 s segments should join into about 3 s.
        assertEquals(3, Media.seconds(files[0].getPath()), 0.2);
        assertEquals("h264", Media.probe(files[0].getPath(), "stream=codec_name", "v:0"));
    }

    @Test
    public void aBrokenAddressReportsTheFailure() {
        ((EditText) screen.findViewById(R.id.et_input)).setText(url("/missing.m3u8"));
        tap(screen, R.id.tv_save);
        Media.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is passed as the assertion message so the full text shows if the prefix
        // check fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("下载失败：HTTP 404"));
        // A failed download leaves no file behind.
        assertEquals(0, downloads().length);
    }

    @Test
    public void stopEndsTheTask() throws Exception {
        // Segment requests now block, so the job is still running when cancel is tapped.
        holdSegments = true;
        ((EditText) screen.findViewById(R.id.et_input)).setText(url("/index.m3u8"));
        tap(screen, R.id.tv_save);
        tap("取消");
        // Released after cancel, so the segments arrive at a job that should ignore them.
        hold.countDown();
        // Gives the worker threads time to act on the released segments before the looper is
        // drained.
        Thread.sleep(500);
        Screens.settle();
        // Neither the success text nor any toast appears, so cancel ends quietly.
        assertNull(text("下载成功"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads().length);
    }
}
