/*
 * Drives the video screens end to end under Robolectric. Each test starts a screen from a bare
 * host activity, taps through its pickers and settings, and waits with Media.await until the job's
 * outcome appears. It then inspects the written files with the ffprobe-based helpers in Media.
 * Input clips are made by the host's ffmpeg in a per-test temporary folder, and outputs land in
 * the app's video, cache or album folders. The ProbeRetriever shadow answers
 * MediaMetadataRetriever's duration and size queries from ffprobe. Most tests also check the use
 * counter, which the assertions expect to start at 3 and drop by one per successful save.
 */
package com.syvivel.masterofformat.module.video;

import static com.syvivel.masterofformat.module.Screens.tap;
import static com.syvivel.masterofformat.module.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.common.util.VideoUtils;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.masterofformat.module.Screens;
import com.syvivel.masterofformat.module.file.SelectFileActivity;
import com.syvivel.masterofformat.module.file.SelectPathActivity;
import com.syvivel.masterofformat.module.image.video2image.VideoToGifActivity;
import com.syvivel.masterofformat.module.video.dubbing.DubbingActivity;
import com.syvivel.masterofformat.module.video.screenshot.ScreenshotActivity;
import com.syvivel.masterofformat.module.video.upend.VideoUpendActivity;
import com.syvivel.masterofformat.module.video.video.VideoTransActivity;
import com.syvivel.tool.media.Media;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Media.ProbeRetriever.class)
public class VideoScreensTest {
    /**
     * A fresh folder per test holds the generated input clips, and JUnit deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Bare activity that the screens under test are started from.
     */
    private Activity host;
    /**
     * Path of the 1 s clip from Media.video, black until 0.5 s and then white, with a tone in the
     * first half.
     */
    private String video;

    @Before
    public void setUp() {
        Screens.setUp();
        host = Robolectric.setupActivity(Activity.class);
        video = Media.video(tmp.getRoot(), "clip.mp4");
    }

    /** The newest file in dir whose name ends with suffix. */
    private static File newest(String dir, String suffix) {
        // Because of >=, a tie on lastModified goes to the later entry in listFiles order. The
        // method returns null when no name matches, and requireNonNull throws if dir is missing or
        // unreadable.
        File found = null;
        for (File f : Objects.requireNonNull(new File(dir).listFiles())) {
            if (f.getName().endsWith(suffix) && (found == null || f.lastModified() >= found.lastModified())) found = f;
        }
        return found;
    }

    @Test
    public void videoTransConvertsVideosImportedThroughBothPickers() throws Exception {
        // Started with no video, so the list holds only what the two pickers import, and only the
        // doc and walk outputs are expected.
        VideoTransActivity.startThisActivity(host, null, null);
        VideoTransActivity screen = Screens.next(host);
        // System picker: the chosen document is copied in.
        tap(screen, R.id.lly_select_file);
        SelectFileActivity picker = Screens.next(screen);
        // The picker hands off to the system document chooser, and the test reads that pending
        // intent instead of running it.
        Intent get = shadowOf(picker).getNextStartedActivity();
        // Action and type are joined into one string so a failure shows both.
        assertEquals(Intent.ACTION_GET_CONTENT + " video/*", get.getAction() + " " + get.getType());
        Uri uri = Uri.parse("content://media/external/video/media/doc.mp4");
        // Registers the generated clip as the content behind the uri, so the copy-in reads real
        // video bytes.
        shadowOf(picker.getContentResolver()).registerInputStream(uri, new FileInputStream(video));
        // Feeds the chooser result back as if a document had been picked.
        shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(uri));
        Screens.settle();
        // In-app folder browser.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // An .avi gives a second container, and its base name sets the walk output below.
        Media.video(movies, "walk.avi");
        tap(screen, R.id.lly_select_path);
        Screens.next(screen);
        tap("Movies");
        tap("walk.avi");

        // The choices made here (mov, 320x240 and 24) are checked on each output below as width
        // 320, height 240 and r_frame_rate 24/1.
        tap(screen, R.id.lly_select_format);
        tap("mov");
        tap(screen, R.id.lly_select_rate);
        tap("320x240");
        tap(screen, R.id.lly_select_bit);
        tap("24");
        tap(screen, R.id.tv_save);
        // Media.await keeps idling the main looper until the success text is on screen, and fails
        // after 60 s.
        Media.await(() -> text("转换成功") != null);
        for (String name : new String[]{"doc", "walk"}) {
            // Each output name is the fixed prefix plus the input's base name with the new
            // extension, so doc.mp4 becomes 格式转换_doc.mov.
            String out = new MyPathConfig().getMusicMyVideoPath() + "/格式转换_" + name + ".mov";
            assertEquals("320", Media.probe(out, "stream=width", "v:0"));
            assertEquals("240", Media.probe(out, "stream=height", "v:0"));
            assertEquals("24/1", Media.probe(out, "stream=r_frame_rate", "v:0"));
            // The 1 s source must keep its length within 0.15 s after the frame-rate change.
            assertEquals(1, Media.seconds(out), 0.15);
        }
        // Two converted files from one save leave 2 of the starting 3, so the batch costs a single
        // use.
        assertEquals(2, UserCache.getUseNum());
    }

    @Test
    public void videoTransUnlocksAfterAFailedItemAndLeavesNoFile() {
        // initVideo wraps the clip so the screen opens with it already listed.
        VideoTransActivity.startThisActivity(host, VideoUtils.initVideo(video), null);
        VideoTransActivity screen = Screens.next(host);
        tap(screen, R.id.lly_select_format);
        tap("rmvb");  // RealVideo takes only sizes in multiples of 16, not 160x120: fails once the file is open
        tap(screen, R.id.tv_save);
        // The hidden task card marks the end of the job, and waiting on it instead of on a message
        // also covers the failure path.
        Media.await(() -> screen.findViewById(R.id.cv_task).getVisibility() == View.GONE);
        // The failed item's partial output must not remain.
        assertFalse(new File(new MyPathConfig().getMusicMyVideoPath() + "/格式转换_clip.rmvb").exists());
        // Reopening the format choice shows that the settings are unlocked after the failure.
        tap(screen, R.id.lly_select_format);
        assertNotNull("settings open again", text("请选择格式"));
        // The count stays at 3 because a failed save spends no use.
        assertEquals(3, UserCache.getUseNum());
    }

    @Test
    public void videoToGifPreviewsAndSaves() {
        // Three seconds of a moving pattern at 10 fps, so the GIF's range and frame rate can be
        // measured.
        String three = Media.make(tmp.getRoot(), "three.mp4", "-f", "lavfi", "-i", "testsrc=s=160x120:r=10:d=3", "-pix_fmt", "yuv420p");
        VideoToGifActivity.startThisActivity(host, VideoUtils.initVideo(three));
        VideoToGifActivity screen = Screens.next(host);
        tap(screen, R.id.iv_start_plus_3);  // from 0.05 s to the end: 2.95 s at the layout's 10 fps
        tap(screen, R.id.tv_preview);
        // The preview is written as a .gif in the cache folder, and the album-save text appearing
        // marks the end of the preview step.
        Media.await(() -> newest(new MyPathConfig().getCachePath(), ".gif") != null && text("保存到相册") != null);
        String preview = newest(new MyPathConfig().getCachePath(), ".gif").getPath();
        assertEquals("gif", Media.probe(preview, "format=format_name"));
        // Previewing alone spends no use.
        assertEquals(3, UserCache.getUseNum());

        tap(screen, R.id.tv_save);
        // Saving writes into DCIM, but the count drops to 2 separately, so that is awaited on its
        // own.
        Media.await(() -> newest(new MyPathConfig().getDCIM(), ".gif") != null);
        String saved = newest(new MyPathConfig().getDCIM(), ".gif").getPath();
        Media.await(() -> UserCache.getUseNum() == 2);
        assertTrue(saved.contains("/格式大师_"));
        // 2.95 s is the range set by the start button: the 3 s clip minus 0.05 s.
        assertEquals(2.95, Media.seconds(saved), 0.15);
        assertEquals("10/1", Media.probe(saved, "stream=r_frame_rate", "v:0"));
    }

    @Test
    public void screenshotSavesTheFrameAtTheChosenTimeToTheAlbum() {
        // White fades in at 0.5 s over 0.1 s, so frames before that are black and frames from 0.6
        // s on are white.
        String two = Media.make(tmp.getRoot(), "two.mp4", "-f", "lavfi", "-i", "color=c=white:s=160x120:r=10:d=2,fade=in:st=0.5:d=0.1", "-pix_fmt", "yuv420p");
        ScreenshotActivity.startThisActivity(host, VideoUtils.initVideo(two));
        ScreenshotActivity screen = Screens.next(host);
        // Opening the screen captures the frame at the start into the cache as a .jpg.
        Media.await(() -> newest(new MyPathConfig().getCachePath(), ".jpg") != null);
        // An extra idle lets the processing overlay close after the capture file appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the overlay is closed", text("正在处理……"));
        // A luma under 20 out of 255 means the black start frame.
        assertTrue("black at the start", Media.luma(newest(new MyPathConfig().getCachePath(), ".jpg").getPath()) < 20);
        // A one-second step moves the capture into the white part, which the wait below detects as
        // a cache .jpg brighter than 200.
        tap(screen, R.id.tv_next_1000);
        assertEquals("00:01.001", screen.<TextView>findViewById(R.id.tv_time).getText().toString());
        Media.await(() -> Media.luma(newest(new MyPathConfig().getCachePath(), ".jpg").getPath()) > 200);

        tap(screen, R.id.tv_save);
        // Saving copies the current capture to the album, so the DCIM frame must be the white one.
        assertTrue("white at 1 s", Media.luma(newest(new MyPathConfig().getDCIM(), ".jpg").getPath()) > 200);
        assertEquals(2, UserCache.getUseNum());
    }

    @Test
    public void screenshotSavesNothingWithoutACapture() throws Exception {
        // A file holding text makes the capture fail as soon as the screen opens.
        File bad = tmp.newFile("bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        ScreenshotActivity.startThisActivity(host, VideoUtils.initVideo(bad.getPath()));
        ScreenshotActivity screen = Screens.next(host);
        // The failure toast is the only sign that the capture attempt has ended.
        Media.await(() -> "截图失败，未知错误".equals(ShadowToast.getTextOfLatestToast()));
        tap(screen, R.id.tv_save);
        // With no capture, the save must not spend a use, so the count stays at its starting 3.
        assertEquals("no use spent", 3, UserCache.getUseNum());
    }

    @Test
    public void aPickedVideoGetsItsCaptureAndTimesFromAnHourKeepTheHourField() {
        // Made in external storage so the in-app folder browser can reach the clip.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // Black up to 1 h, white from 1 h 1 s on
        String hour = Media.make(movies, "hour.mp4", "-f", "lavfi", "-i", "color=c=white:s=32x32:r=1:d=3605,fade=in:st=3600:d=1", "-pix_fmt", "yuv420p");
        // Started with no video, so the clip arrives through the browser below.
        ScreenshotActivity.startThisActivity(host, null);
        ScreenshotActivity screen = Screens.next(host);
        // The folder browser remembers its folder, one of an earlier test's storage here
        ReflectionHelpers.setStaticField(SelectPathActivity.class, "nowPath", null);
        tap(screen, R.id.lly_select_path);
        Screens.next(screen);
        tap("Movies");
        tap("hour.mp4");
        // Waits for both the capture file and the closing of the processing overlay, so the save
        // acts on a finished capture.
        Media.await(() -> newest(new MyPathConfig().getCachePath(), ".jpg") != null && text("正在处理……") == null);
        tap(screen, R.id.tv_save);
        // The first capture comes from the start of the clip, which the fade keeps black.
        assertTrue("the picked video's frame", Media.luma(newest(new MyPathConfig().getDCIM(), ".jpg").getPath()) < 20);

        tap(screen, R.id.lly_select_time);
        // The time dialog is its own window, so its arrows are found through the root view of its
        // confirm button.
        View picker = text("确定").getRootView();
        picker.findViewById(R.id.iv_hour_last).performClick();
        picker.findViewById(R.id.iv_second_last).performClick();
        picker.findViewById(R.id.iv_second_last).performClick();
        tap("确定");
        // One hour step and two one-second steps give 1 h 2 s, and past an hour the label gains an
        // hour field, unlike the minutes-only form used earlier.
        assertEquals("01:00:02.001", screen.<TextView>findViewById(R.id.tv_time).getText().toString());
        // At 1 h 2 s the fade has finished, so the new capture is white.
        Media.await(() -> Media.luma(newest(new MyPathConfig().getCachePath(), ".jpg").getPath()) > 200);

        VideoToGifActivity.startThisActivity(host, VideoUtils.initVideo(hour));
        VideoToGifActivity gif = Screens.next(host);
        // The seek bars work in milliseconds: 3602000 to 3604500 is 1 h 2 s to 1 h 4.5 s, inside
        // the white part.
        gif.<SeekBar>findViewById(R.id.sb_start).setProgress(3602000);
        gif.<SeekBar>findViewById(R.id.sb_stop).setProgress(3604500);
        // The field reads 60 for 3602000 ms, so on this screen minutes run past 59 with no
        // separate hour field.
        assertEquals("60", gif.<TextView>findViewById(R.id.tv_start_1).getText().toString());
        tap(gif, R.id.tv_preview);
        Media.await(() -> newest(new MyPathConfig().getCachePath(), ".gif") != null && text("保存到相册") != null);
        String preview = newest(new MyPathConfig().getCachePath(), ".gif").getPath();
        // A luma above 200 on the first GIF frame shows that the range starts after the fade.
        assertTrue("the range after the hour", Media.luma(preview) > 200);
    }

    @Test
    public void upendWritesTheReversedVideoUnderTheGivenName() {
        VideoUpendActivity.startThisActivity(host, VideoUtils.initVideo(video));
        VideoUpendActivity screen = Screens.next(host);
        // Saving first asks for a file name in a dialog.
        tap(screen, R.id.tv_save);
        ((EditText) text("请传输文件名").getRootView().findViewById(com.syvivel.common.R.id.et_content)).setText("倒放");
        tap("确定");
        Media.await(() -> text("处理完成") != null);
        // The output takes the typed name with .mp4 in the video folder.
        String out = new MyPathConfig().getMusicMyVideoPath() + "/倒放.mp4";
        // The source starts black and ends white, so the reversed file's first frame is white.
        assertTrue("reversed: white first", Media.luma(out) > 200);
        assertEquals(1, Media.seconds(out), 0.15);
        assertEquals(2, UserCache.getUseNum());
    }

    @Test
    public void dubbingPutsTheMusicOntoTheVideo() {
        // A 2 s tone, longer than the 1 s video.
        String music = Media.tone(tmp.getRoot(), "long.mp3", 2);
        DubbingActivity.startThisActivity(host, Screens.music(music), VideoUtils.initVideo(video));
        DubbingActivity screen = Screens.next(host);
        tap(screen, R.id.tv_save);
        Media.await(() -> text("视频配乐成功") != null);
        // The output is named from the video's base name.
        String out = new MyPathConfig().getMusicMyVideoPath() + "/视频配音_clip.mp4";
        // The audio stream lasts the music's 2 s rather than the video's 1 s, and Media.stream
        // reads that stream's own duration.
        assertEquals(2, Media.stream(out, "a:0"), 0.1);
        assertEquals(2, UserCache.getUseNum());
    }
}
