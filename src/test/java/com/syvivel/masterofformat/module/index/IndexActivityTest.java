/*
 * Drives IndexActivity, the main screen: the my-music and my-video pages built from the app's
 * folders, playing from them, their item menus and multi-select editors, search, the tabs, the
 * quit prompt, the tools menu, shared files and the progress popup. Each test opens the screen in
 * setUp and destroys it in tearDown. Media files are written into the app folders with lengths
 * registered on the player and retriever shadows, each one minute newer than the last, so list
 * order is known. Lists load on the app's worker pool, so steps that load data are followed by
 * settle.
 */
package com.syvivel.masterofformat.module.index;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.observable.XyObservable;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.core.entity.VideoEntity;
import com.syvivel.masterofformat.module.file.ExportFileActivity;
import com.syvivel.masterofformat.module.image.video2image.VideoToGifActivity;
import com.syvivel.masterofformat.module.index.helper.MusicPlayHelper;
import com.syvivel.masterofformat.module.index.popup.EditorMusicPopupWindow;
import com.syvivel.masterofformat.module.index.popup.EditorVideoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.MediaInfoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.MediaMusicMenuPopupWindow;
import com.syvivel.masterofformat.module.index.popup.MusicPlayPopupWindow;
import com.syvivel.masterofformat.module.index.popup.PercentPopupWindow;
import com.syvivel.masterofformat.module.index.popup.QuitAppPopupWindow;
import com.syvivel.masterofformat.module.index.popup.SearchMusicPopupWindow;
import com.syvivel.masterofformat.module.index.popup.SearchVideoPopupWindow;
import com.syvivel.masterofformat.module.index.popup.UtilsMenuPopupWindow;
import com.syvivel.masterofformat.module.index.popup.VideoPlayPopupWindow;
import com.syvivel.masterofformat.module.music.MusicTransActivity;
import com.syvivel.masterofformat.module.music.VideoToMusicActivity;
import com.syvivel.masterofformat.module.other.feedback.AboutMeActivity;
import com.syvivel.masterofformat.module.other.feedback.SupportMeActivity;
import com.syvivel.masterofformat.module.other.format.MusicFormatSettingActivity;
import com.syvivel.masterofformat.module.other.format.VideoFormatSettingActivity;
import com.syvivel.masterofformat.module.video.dubbing.DubbingActivity;
import com.syvivel.masterofformat.module.video.screenshot.ScreenshotActivity;
import com.syvivel.masterofformat.module.video.upend.VideoUpendActivity;
import com.syvivel.masterofformat.module.video.video.VideoTransActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import cn.jzvd.JzvdStd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    /**
     * Kept so tearDown and sharedFilesOpenInTheirPopups can take the screen through its lifecycle.
     */
    private ActivityController<IndexActivity> controller;
    private IndexActivity activity;
    private String musicDir;
    private String videoDir;
    /**
     * Start time in epoch ms; each helper adds one minute before use, so the first file gets this
     * plus 60000.
     */
    private long modified = 1700000000000L;

    @Before
    public void setUp() {
        // A device always has its primary external volume; the storage permission check reads it.
        ShadowEnvironment.addExternalDir("sdcard");
        open(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
        // The folders depend on the storage permission, which the opened screen has checked.
        musicDir = new MyPathConfig().getMusicMyMusicPath();
        videoDir = new MyPathConfig().getMusicMyVideoPath();
    }

    @After
    public void tearDown() {
        // Takes whichever screen is current, including one a test reopened, through to destroy.
        controller.pause().stop().destroy();
    }

    private void open(Intent intent) {
        // setup runs create, start and resume; settle then lets the first lists load.
        controller = Robolectric.buildActivity(IndexActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /** Runs the main looper (animations included) until the app's worker tasks are done. */
    private static void settle() {
        // The app's worker pool, read from XyObservable's private static field, so the wait can
        // see when tasks are running.
        ThreadPoolExecutor tasks = ReflectionHelpers.getStaticField(XyObservable.class, "EXECUTOR");
        long end = System.currentTimeMillis() + 20000;
        // Ends after three rounds in a row with no active task, or after 20 s of real time; a
        // single idle round could fall between one task ending and the next being posted.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            // Advances the looper's clock 300 ms, which also runs animations and delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            quiet = tasks.getActiveCount() == 0 ? quiet + 1 : 0;
            // Real sleep so worker threads make progress between rounds.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** A track in the app's music folder; each new file is newer than the last. */
    private File music(String name, int ms) throws Exception {
        // ms / 10 bytes, so 1000 ms gives 100 bytes and 2000 ms gives 200.
        File file = Files.write(new File(musicDir, name).toPath(), new byte[ms / 10]).toFile();
        // The increment comes first, so each file is a minute newer than the one before and lists
        // sort it first.
        file.setLastModified(modified += 60000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    private File video(String name) throws Exception {
        File file = Files.write(new File(videoDir, name).toPath(), new byte[200]).toFile();
        file.setLastModified(modified += 60000);
        // The length reaches the app through the retriever, as the text "2000" in ms.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        return file;
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Clicks a view in the popup's content and waits for what that starts.
     */
    private static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        settle();
    }

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    private static View row(RecyclerView list, int position, int id) {
        // Needs the row laid out; a position not shown gives no holder and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen started next, and all of its extras as text. */
    private String started(Activity from, Class<?> screen) {
        // Consumes the next started intent, so calls read the starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        StringBuilder sb = new StringBuilder();
        // Joins every extra's value, one per line, so a test can check that a path is passed and
        // in which order.
        for (String key : extras.keySet()) sb.append(extras.get(key)).append('\n');
        return sb.toString();
    }

    @Test
    public void myPagesListTheAppFoldersAndRefresh() throws Exception {
        music("a.mp3", 1000);
        video("v.mp4");
        // Page 3 is my music; page 2 is my video.
        IndexEvent.switchPage(3);
        settle();
        RecyclerView musicList = list(R.id.rlv_my_music);
        assertEquals(1, musicList.getAdapter().getItemCount());
        // The title drops the extension.
        assertEquals("a", text(musicList.getChildAt(0), R.id.tv_title));

        music("b.mp3", 1000);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) musicList.getParent();
        // Calls the refresh listener directly, as a swipe would, through the layout's private
        // field.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        settle();
        assertEquals(2, musicList.getAdapter().getItemCount());
        // The spinner stops once the reload is done.
        assertFalse(refresh.isRefreshing());

        IndexEvent.switchPage(2);
        settle();
        // The video page counts only v.mp4.
        assertEquals(1, list(R.id.rlv_my_video).getAdapter().getItemCount());
    }

    @Test
    public void playsATrackAndAVideo() throws Exception {
        File track = music("a.mp3", 3000);
        File clip = video("v.mp4");
        IndexEvent.switchPage(3);
        settle();
        // Tapping a row's play area opens the music player popup and starts playback.
        row(list(R.id.rlv_my_music), 0, R.id.rly_play).performClick();
        assertTrue(popup() instanceof MusicPlayPopupWindow);
        assertTrue(MusicPlayHelper.isPlay());
        assertEquals(track.getPath(), MusicPlayHelper.getMusicPath());
        // 3000 ms shows as 00:03.
        assertEquals("00:03", text(popup().getContentView(), R.id.tv_total_time));
        popup().dismiss();
        // Dismissing the player stops the playback.
        assertFalse(MusicPlayHelper.isPlay());
        // A track the player cannot read opens no player
        File bad = music("bad.mp3", 1000);
        // The shadow player throws for this path, so preparing it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException());
        new MusicPlayPopupWindow(activity).musicPlay(bad.getPath());
        // The newest popup is the one just made, and it never showed.
        assertFalse(popup().isShowing());

        IndexEvent.switchPage(2);
        settle();
        row(list(R.id.rlv_my_video), 0, R.id.rly_video).performClick();
        assertTrue(popup() instanceof VideoPlayPopupWindow);
        JzvdStd player = popup().getContentView().findViewById(R.id.videoplayer);
        // The player is loaded with the clip's path.
        assertEquals(clip.getPath(), player.jzDataSource.getCurrentUrl());

        // One info popup shown for the video and then for the track plays the track alone
        MediaInfoPopupWindow info = new MediaInfoPopupWindow(activity);
        info.showVideoInfo(new VideoEntity(clip.getPath(), "v", "", 200, 2000));
        MusicEntity song = new MusicEntity();
        song.setPath(track.getPath());
        info.showMusicInfo(song);
        click(info, R.id.tv_play);
        assertTrue(popup() instanceof MusicPlayPopupWindow);
    }

    private PopupWindow menu(RecyclerView list) {
        // Row 0 is the newest item; its more button opens the item menu.
        row(list, 0, R.id.rly_more).performClick();
        settle();
        return popup();
    }

    @Test
    public void musicMenuShowsInfoExportsOpensToolsRenamesAndDeletes() throws Exception {
        File track = music("a.mp3", 3000);
        IndexEvent.switchPage(3);
        settle();
        RecyclerView list = list(R.id.rlv_my_music);
        assertTrue(menu(list) instanceof MediaMusicMenuPopupWindow);
        click(popup(), R.id.lly_info);
        assertTrue(popup() instanceof MediaInfoPopupWindow);
        // The info text contains the full path.
        assertTrue(text(popup().getContentView(), R.id.tv_show).contains(track.getPath()));

        click(menu(list), R.id.lly_export);
        // Export, convert and dubbing each start their screen with the track's path among the
        // extras.
        assertTrue(started(activity, ExportFileActivity.class).contains(track.getPath()));
        click(menu(list), R.id.lly_music);
        assertTrue(started(activity, MusicTransActivity.class).contains(track.getPath()));
        click(menu(list), R.id.lly_dubbing);
        assertTrue(started(activity, DubbingActivity.class).contains(track.getPath()));

        click(menu(list), R.id.lly_rename);
        assertTrue(popup() instanceof EditorPopupWindow);
        ((EditText) popup().getContentView().findViewById(R.id.et_content)).setText("b".repeat(300) + ".mp3");
        // 300 letters plus .mp3 is longer than a file name may be, so the rename fails.
        click(popup(), R.id.btn_right);
        assertTrue("a name too long to copy to keeps the track", track.exists());

        click(menu(list), R.id.lly_rename);
        File renamed = new File(musicDir, "b.mp3");
        // Registers a length for the new path before renaming, so the reloaded row can be read.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(renamed.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ((EditText) popup().getContentView().findViewById(R.id.et_content)).setText("b.mp3");
        click(popup(), R.id.btn_right);
        assertFalse(track.exists());
        assertTrue(renamed.exists());
        // The list reloads and shows the new name.
        assertEquals("b", text(list.getChildAt(0), R.id.tv_title));

        click(menu(list), R.id.lly_delete);
        assertTrue(popup() instanceof ToastPopup);
        // Confirms the delete in the prompt.
        click(popup(), R.id.tv_right);
        assertFalse(renamed.exists());
        // The deleted track leaves the list empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void videoMenuOpensEachToolWithThatVideo() throws Exception {
        File clip = video("v.mp4");
        IndexEvent.switchPage(2);
        settle();
        RecyclerView list = list(R.id.rlv_my_video);
        // Menu entries and the screens they open, paired by index.
        int[] items = {R.id.lly_video_trans, R.id.lly_extract_music, R.id.lly_screenshot, R.id.lly_gif, R.id.lly_upend, R.id.lly_dubbing};
        Class<?>[] screens = {VideoTransActivity.class, VideoToMusicActivity.class, ScreenshotActivity.class,
                VideoToGifActivity.class, VideoUpendActivity.class, DubbingActivity.class};
        for (int i = 0; i < items.length; i++) {
            click(menu(list), items[i]);
            // Each tool gets the clip's path among its extras; the message names the screen on
            // failure.
            assertTrue(screens[i].getSimpleName(), started(activity, screens[i]).contains(clip.getPath()));
        }
    }

    @Test
    public void musicEditorConvertsAndDeletesTheSelected() throws Exception {
        File a = music("a.mp3", 1000);
        File b = music("b.mp3", 1000);
        File c = music("c.mp3", 1000);
        IndexEvent.switchPage(3);
        settle();
        RecyclerView list = list(R.id.rlv_my_music);
        // Long-pressing row 2, the oldest track a, opens the editor with that row selected.
        row(list, 2, R.id.lly_info).performLongClick();
        settle();
        assertTrue(popup() instanceof EditorMusicPopupWindow);
        RecyclerView rows = popup().getContentView().findViewById(R.id.recyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Row 0 is c; tapping it adds a second selection, hence 2.
        row(rows, 0, R.id.lly_bg).performClick();
        assertEquals("当前已选择2个", text(popup().getContentView(), R.id.tv_select_title));
        click(popup(), R.id.rly_trans);
        String extras = started(activity, MusicTransActivity.class);
        // Newest first (c is row 0, a is row 2); the selection goes in row order.
        assertTrue(extras.indexOf(c.getPath()) < extras.indexOf(a.getPath()));
        // b was never selected.
        assertFalse(extras.contains(b.getPath()));

        row(list, 0, R.id.lly_info).performLongClick();
        settle();
        // After rly_select, delete and its confirm remove all three files.
        click(popup(), R.id.rly_select);
        click(popup(), R.id.rly_delete);
        click(popup(), R.id.tv_right);
        assertFalse(a.exists() || b.exists() || c.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void videoEditorExtractsTheSelected() throws Exception {
        File x = video("x.mp4");
        File y = video("y.mp4");
        IndexEvent.switchPage(2);
        settle();
        // Row 1 is x, the older video; the long press opens the video editor with it selected, and
        // row 0, y, is added next.
        row(list(R.id.rlv_my_video), 1, R.id.lly_bg).performLongClick();
        settle();
        assertTrue(popup() instanceof EditorVideoPopupWindow);
        RecyclerView rows = popup().getContentView().findViewById(R.id.recyclerView);
        row(rows, 0, R.id.lly_bg).performClick();
        click(popup(), R.id.rly_extract);
        String extras = started(activity, VideoToMusicActivity.class);
        // Row order again: y, the newer, comes before x.
        assertTrue(extras.indexOf(y.getPath()) < extras.indexOf(x.getPath()));
    }

    @Test
    public void searchFiltersByName() throws Exception {
        music("abc.mp3", 1000);
        music("xyz.mp3", 1000);
        // The search button first offers a choice of music or video.
        activity.findViewById(R.id.lly_so).performClick();
        settle();
        click(popup(), R.id.lly_music);
        assertTrue(popup() instanceof SearchMusicPopupWindow);
        PopupWindow search = popup();
        RecyclerView found = search.getContentView().findViewById(R.id.recyclerView);
        // With no text, every track matches.
        assertEquals(2, found.getAdapter().getItemCount());
        ((EditText) search.getContentView().findViewById(R.id.so_et)).setText("yz");
        // Only xyz contains yz, so one row stays once the filter has run.
        settle();
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("xyz", text(found.getChildAt(0), R.id.tv_title));
        // A long press shows the info alone; the tap's menu does not follow it
        View song = found.getChildAt(0).findViewById(R.id.lly_info);
        // Down at time 0, then one second of looper time lets the long press fire before the up at
        // 1000 ms.
        song.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        song.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
        assertTrue(popup() instanceof MediaInfoPopupWindow);
        popup().dismiss();

        // Videos are searched in the media library, where a device's scanner has put them.
        for (String name : new String[]{"abc.mp4", "xyz.mp4"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
            Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor row = activity.getContentResolver().query(uri, null, null, null, null)) {
                row.moveToFirst();
                // The path MediaStore gave the row; a file is written there so it exists.
                File file = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), new byte[200]);
            }
        }
        activity.findViewById(R.id.lly_so).performClick();
        settle();
        click(popup(), R.id.lly_video);
        assertTrue(popup() instanceof SearchVideoPopupWindow);
        found = popup().getContentView().findViewById(R.id.recyclerView);
        // Both library videos match with no text.
        assertEquals(2, found.getAdapter().getItemCount());
        ((EditText) popup().getContentView().findViewById(R.id.so_et)).setText("bc");
        settle();
        assertEquals(1, found.getAdapter().getItemCount());
        // Video rows keep the extension in their title.
        assertEquals("abc.mp4", text(found.getChildAt(0), R.id.tv_video_title));

        // A rename reloads the list and filters it again, so the old row goes and xyz.mp4 stays out
        found.getChildAt(0).findViewById(R.id.rly_info).performClick();
        settle();
        click(popup(), R.id.tv_right); // 继续使用: the library gave no length
        click(popup(), R.id.lly_rename);
        ((EditText) popup().getContentView().findViewById(R.id.et_content)).setText("abd.mp4");
        // abd.mp4 no longer contains bc, so the reloaded, filtered list is empty.
        click(popup(), R.id.btn_right);
        assertEquals(0, found.getAdapter().getItemCount());
    }

    @Test
    public void myTabCountsALikeAtOnceAndOpensFormatsAboutAndSupport() {
        activity.findViewById(R.id.lly_tab_my).performClick();
        settle();
        // The like card opens the store page and adds three uses at once: 3 + 3 = 6.
        activity.findViewById(R.id.cv_like_add_num).performClick();
        shadowOf(activity).getNextStartedActivity(); // the store page
        assertEquals("6", text(activity.getWindow().getDecorView(), R.id.tv_use_num));
        // Rows and the screens they open, paired by index.
        int[] rows = {R.id.tv_music_format, R.id.tv_video_format, R.id.tv_about, R.id.tv_support};
        Class<?>[] screens = {MusicFormatSettingActivity.class, VideoFormatSettingActivity.class, AboutMeActivity.class, SupportMeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void indexEventSwitchesTheTab() {
        activity.findViewById(R.id.lly_tab_tool).performClick();
        assertTrue(activity.findViewById(R.id.lly_tab_tool).isSelected());
        // The tool tab hides the pager.
        assertFalse(activity.findViewById(R.id.viewPager).isShown());

        // The event selects the media tab and its video page, index 2.
        IndexEvent.switchPage(2);
        settle();
        assertTrue(activity.findViewById(R.id.lly_tab_media).isSelected());
        assertFalse(activity.findViewById(R.id.lly_tab_tool).isSelected());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertTrue(pager.isShown());
        // The pager is on page 2 and the my-video switch is selected.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.lly_my_video).isSelected());
    }

    @Test
    public void backAsksBeforeQuitting() {
        // Back shows the quit prompt instead of finishing.
        activity.onBackPressed();
        settle();
        assertTrue(popup() instanceof QuitAppPopupWindow);
        assertTrue(popup().isShowing());
        assertFalse(activity.isFinishing());
        // Closing the prompt keeps the app open.
        click(popup(), R.id.iv_close);
        assertFalse(popup().isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // A second Back shows the prompt again; quit finishes the screen.
        click(popup(), R.id.tv_quit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolsMenuOpensATool() {
        // The first view in the title's right slot opens the tools menu.
        ViewGroup right = activity.getTitleView().getView().findViewById(com.syvivel.common.R.id.lly_title_right);
        right.getChildAt(0).performClick();
        settle();
        assertTrue(popup() instanceof UtilsMenuPopupWindow);
        assertFalse("屏幕录制 has no handler", popup().getContentView().findViewById(R.id.rly_luping).isShown());
        click(popup(), R.id.rly_music);
        // started asserts that the converter screen opened.
        started(activity, MusicTransActivity.class);
    }

    @Test
    public void sharedFilesOpenInTheirPopups() throws Exception {
        File track = music("shared.mp3", 2000);
        // Only builds and starts the intent; the test reopens the screen with it, as a fresh start
        // from a share would.
        IndexActivity.startMusicActivity(activity, track.getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The old screen is destroyed before the new one opens.
        controller.pause().stop().destroy();
        open(intent);
        assertTrue(popup() instanceof MediaMusicMenuPopupWindow);
        // The name drops the extension.
        assertEquals("shared", text(popup().getContentView(), R.id.tv_name));
        click(popup(), R.id.lly_info);
        // 2000 ms made 200 bytes, shown in the device's size format.
        assertTrue(text(popup().getContentView(), R.id.tv_show).contains(Formatter.formatFileSize(activity, 200)));

        // A running main screen gets a list by the event, in the multi-select editor.
        File other = music("other.mp3", 2000);
        // Sent to the screen already running, not by an intent.
        IndexEvent.shareMusicList(Arrays.asList(track.getPath(), other.getPath()));
        settle();
        assertTrue(popup() instanceof EditorMusicPopupWindow);
        RecyclerView rows = popup().getContentView().findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void progressOfUnknownLengthReadsZero() {
        PercentPopupWindow percent = new PercentPopupWindow(activity);
        // Progress 5 of a total of 0 gives 00.00%.
        percent.setPercent(5, 0);
        assertEquals("00.00%", text(percent.getContentView(), R.id.tv_percent));
    }
}
