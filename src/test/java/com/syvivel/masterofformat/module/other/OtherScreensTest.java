/*
 * Robolectric tests for the remaining screens: the in-app web page, feedback, the music and video
 * format lists, the about and support pages, and receiving a shared audio file. Each test starts
 * from a bare host activity. Only the feedback test starts an AppServer stub, and it stops the
 * stub in a finally block even when an assertion fails. Format management is shared by one helper
 * that checks both the visible list and the cached format list.
 */
package com.syvivel.masterofformat.module.other;

import static com.syvivel.masterofformat.module.Screens.tap;
import static com.syvivel.masterofformat.module.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.cache.FormatCache;
import com.syvivel.masterofformat.module.Screens;
import com.syvivel.masterofformat.module.index.IndexActivity;
import com.syvivel.masterofformat.module.other.direction.DirectionActivity;
import com.syvivel.masterofformat.module.other.feedback.AboutMeActivity;
import com.syvivel.masterofformat.module.other.feedback.FeedbackActivity;
import com.syvivel.masterofformat.module.other.feedback.SupportMeActivity;
import com.syvivel.masterofformat.module.other.format.MusicFormatSettingActivity;
import com.syvivel.masterofformat.module.other.format.VideoFormatSettingActivity;
import com.syvivel.masterofformat.module.other.share.ShareReceiveActivity;
import com.syvivel.stub.server.AppServer;
import com.syvivel.tool.media.Media;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity host;

    @Before
    public void setUp() {
        Screens.setUp();
        host = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void directionShowsThePageInPlaceAndHandsItToTheBrowser() {
        // The shadow WebView only records loaded URLs, so the address never has to be reachable.
        DirectionActivity.startThisActivity(host, "用户协议", "http://127.0.0.1:1/agreement.html");
        DirectionActivity screen = Screens.next(host);
        WebView web = screen.findViewById(R.id.wv_direction);
        assertEquals("http://127.0.0.1:1/agreement.html", shadowOf(web).getLastLoadedUrl());
        // The page's JavaScript bridge named "android" must be the activity itself.
        assertSame(screen, shadowOf(web).getJavascriptInterface("android"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("no http parts in a https page", WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Calling the client directly stands for a link click inside the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:1/next.html");
        assertEquals("links load in place", "http://127.0.0.1:1/next.html", shadowOf(web).getLastLoadedUrl());

        // Even after navigating to next.html, the browser intent carries the URL the screen was
        // opened with.
        tap("浏览器打开");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:1/agreement.html", browser.getDataString());
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        AppServer server = AppServer.start();
        try {
            FeedbackActivity.startThisActivity(host);
            FeedbackActivity screen = Screens.next(host);
            // Submitting with empty content gives a prompt and does not reach the server.
            tap(screen, R.id.putin_btn);
            assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
            ((EditText) screen.findViewById(R.id.content_et)).setText("请支持 ape 格式");
            ((EditText) screen.findViewById(R.id.cont_et)).setText("qq 10001");
            tap(screen, R.id.putin_btn);
            // The screen finishes only after the stub has answered, so the toast and the stored
            // feedback are checked afterwards.
            Media.await(screen::isFinishing);
            assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
            assertEquals("请支持 ape 格式", server.getFeedback().get(0).get("content"));
            assertEquals("qq 10001", server.getFeedback().get(0).get("contact"));
        } finally {
            server.stop();
        }
    }

    /** Adds a format on the screen, refuses a default one's removal, then removes the added one. */
    private void manageFormats(Class<? extends Activity> cls, String hint, String added, String builtIn,
                               Function<Activity, List<String>> formats) {
        // A null intent is passed because the format screens need no extras.
        Activity screen = Screens.start(cls, null);
        tap("添加");
        ((EditText) text(hint).getRootView().findViewById(com.syvivel.common.R.id.et_content)).setText(added);
        tap("确定");
        // Lists are read from FormatCache, so the assertions check the stored state and not just
        // the rows on screen.
        assertTrue(formats.apply(screen).contains(added));
        // Tapping a built-in format must give a refusal toast and keep the format in the list.
        tap(builtIn);
        assertEquals("当前格式为默认格式，不可删除", ShadowToast.getTextOfLatestToast());
        // Tapping the added format offers removal; afterwards it is gone while the built-in one
        // remains.
        tap(added);
        tap("移除");
        assertFalse(formats.apply(screen).contains(added));
        assertTrue(formats.apply(screen).contains(builtIn));
    }

    @Test
    public void formatManagementAddsAndRemovesMusicAndVideoFormats() {
        // The same helper runs the music list, adding ape against mp3, and the video list, adding
        // mkv against mp4.
        manageFormats(MusicFormatSettingActivity.class, "请输入需要添加的音频格式", "ape", "mp3", FormatCache::getMusicFormatList);
        manageFormats(VideoFormatSettingActivity.class, "请输入需要添加的视频格式", "mkv", "mp4", FormatCache::getVideoFormatList);
    }

    @Test
    public void aboutAndSupportShowTheirPages() {
        Screens.start(AboutMeActivity.class, null);
        assertNotNull(text("官方公众号"));
        assertNotNull(text("微信扫一扫，关注官方公众号"));
        Screens.start(SupportMeActivity.class, null);
        assertNotNull(text("支付宝扫码向我付款"));
    }

    @Test
    public void sharedMusicIsCopiedInAndOpenedOnTheMainScreen() throws Exception {
        String tone = Screens.tone(tmp.getRoot(), "tone.mp3");
        Uri uri = Uri.parse("content://com.other.app/files/song.mp3");
        // The shadow resolver returns the tone's bytes for this content URI, standing in for
        // another app's provider.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(tone));
        Intent share = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, uri);
        ShareReceiveActivity screen = Screens.start(ShareReceiveActivity.class, share);
        // The screen waits for the user to agree before it copies anything.
        tap("同意");
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), main.getComponent().getClassName());
        // The copy's path is handed to the main screen as an extra, and its file name is taken
        // from the URI's last segment.
        File copy = new File(main.getStringExtra("INTENT_MUSIC_PATH"));
        assertEquals("song.mp3", copy.getName());
        // The copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(tone).toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aShareWithNoFileClosesTheScreen() {
        // Without EXTRA_STREAM there is nothing to copy, so the screen shows an error toast and
        // closes.
        ShareReceiveActivity screen = Screens.start(ShareReceiveActivity.class, new Intent(Intent.ACTION_SEND).setType("audio/mpeg"));
        tap("同意");
        assertEquals("文件接收出错，未知错误", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
