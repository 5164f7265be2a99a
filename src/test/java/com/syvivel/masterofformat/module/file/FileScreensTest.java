/*
 * Drives the file screens: exporting a file into a folder picked in the browser, and the file and
 * folder pickers that DubbingActivity opens, left without a choice. Screens.setUp prepares the
 * storage and the app, and a plain activity hosts the launches so Screens.next can build each
 * screen started from it.
 */
package com.syvivel.masterofformat.module.file;

import static com.syvivel.masterofformat.module.Screens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.module.Screens;
import com.syvivel.masterofformat.module.video.dubbing.DubbingActivity;
import com.syvivel.tool.media.Media;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity host;

    @Before
    public void setUp() {
        Screens.setUp();
        host = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void exportCopiesTheFileIntoTheChosenFolder() throws Exception {
        // The destination, made under external storage before the screen lists it.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        String tone = Screens.tone(tmp.getRoot(), "tone.mp3");
        ExportFileActivity.startThisActivity(host, tone);
        ExportFileActivity screen = Screens.next(host);
        // The browser fills on a worker thread, so the folder name may show only after a while.
        Media.await(() -> Screens.text("Music") != null);
        tap("Music");
        // The storage root shows as 手机内存, so the path reads that plus the folder name.
        assertEquals("手机内存/Music", ((android.widget.TextView) screen.findViewById(R.id.tv_path)).getText().toString());
        tap("粘贴到这里");
        Media.await(() -> "拷贝成功".equals(ShadowToast.getTextOfLatestToast()));
        // The copy keeps the source's name and every byte.
        assertArrayEquals(Files.readAllBytes(new File(tone).toPath()), Files.readAllBytes(new File(music, "tone.mp3").toPath()));
        assertNotNull("the folder is listed again", Screens.text("tone.mp3"));
    }

    @Test
    public void cancelledPickersLeaveTheSelectionAsItWas() {
        // No music or video given, so both selections start empty.
        DubbingActivity.startThisActivity(host, null, null);
        DubbingActivity screen = Screens.next(host);
        tap(screen, R.id.lly_select_file);
        SelectFileActivity file = Screens.next(screen);
        // Answers the system picker that SelectFileActivity started with a cancel, which finishes
        // it.
        shadowOf(file).receiveResult(shadowOf(file).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(file.isFinishing());

        tap(screen, R.id.lly_video_select_path);
        SelectPathActivity path = Screens.next(screen);
        path.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back at the storage root closes the browser", path.isFinishing());
        Screens.settle();
        // tv_not_music and tv_not_video still show, so neither cancel changed the screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_not_music).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_not_video).getVisibility());
    }
}
