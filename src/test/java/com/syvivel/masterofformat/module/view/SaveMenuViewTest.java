/*
 * Checks the save bar's use quota on the GIF screen, which is opened with no video so that a
 * permitted save only shows the toast asking for one. setUp starts the stub app server, a bare
 * host activity and the screen, and tearDown stops the server and turns rewarded-ad verification
 * off. The tests drain the counter through UserCache, then check which dialogs and counts appear
 * and when a save is let through.
 */
package com.syvivel.masterofformat.module.view;

import static com.syvivel.masterofformat.module.Screens.tap;
import static com.syvivel.masterofformat.module.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.masterofformat.core.http.UserHttp;
import com.syvivel.masterofformat.module.Screens;
import com.syvivel.masterofformat.module.image.video2image.VideoToGifActivity;
import com.syvivel.masterofformat.module.other.member.MemberActivity;
import com.syvivel.stub.server.AppServer;
import com.syvivel.tool.media.Media;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The save bar's use quota, on the GIF screen: its save with no video toasts instead of converting. */
@RunWith(RobolectricTestRunner.class)
public class SaveMenuViewTest {
    /**
     * The toast a permitted save shows, since no video is loaded.
     */
    private static final String PASSED = "请先选择需要处理的视频";
    private AppServer server;
    private Activity host;
    private VideoToGifActivity screen;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        Screens.setUp();
        host = Robolectric.setupActivity(Activity.class);
        screen = Screens.start(VideoToGifActivity.class, null);
    }

    @After
    public void tearDown() {
        server.stop();
        TTAdSdk.setRewardVerify(false);
    }

    /**
     * Spends one use at a time until none remain, then clears the toasts so later checks see only
     * new ones.
     */
    private void useAll() {
        while (UserCache.getUseNum() > 0) UserCache.useUserNum();
        ShadowToast.reset();
    }

    /**
     * Reads the count shown on the bar rather than UserCache, so the display's refresh is what
     * gets tested.
     */
    private String uses() {
        return ((TextView) screen.findViewById(R.id.tv_user_num)).getText().toString();
    }

    @Test
    public void quotaRefusesAtZeroAndOffersTheWaysToEarnUses() {
        tap(screen, R.id.tv_save);
        // The starting uses let the save through.
        assertEquals("a non-member saves while uses remain", PASSED, ShadowToast.getTextOfLatestToast());

        useAll();
        tap(screen, R.id.tv_save);
        // At zero there is no toast, and a dialog offering ways to earn uses appears instead.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(text("试用次数已用完"));
        tap("去好评");
        assertEquals("market://details?id=com.syvivel.masterofformat", shadowOf(screen).getNextStartedActivity().getDataString());
        // The rating route adds 3 uses to zero.
        assertEquals("3", uses());

        useAll();
        tap(screen, R.id.tv_save);
        tap("买会员");
        assertEquals(MemberActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // With verification on, the rewarded video counts as watched.
        TTAdSdk.setRewardVerify(true);
        tap(screen, R.id.lly_point);
        // The rating offer is gone from the menu once it has been used above.
        assertNull("the like bonus is given once", text("给好评得次数"));
        tap("看视频得次数");
        // Watching the ad grants 1 use, which shows on the bar once its callback reaches the main
        // looper.
        Media.await(() -> "1".equals(uses()));
        tap(screen, R.id.tv_save);
        assertEquals(PASSED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLikeInTheMenuShowsItsUsesAtOnce() {
        tap(screen, R.id.lly_point);
        tap("给好评得次数");
        // From the fresh count, the rating bonus raises the shown value to 6 with no wait.
        assertEquals("6", uses());
    }

    @Test
    public void aMemberSavesWithNoUsesLeft() {
        // A second screen is opened and fully closed to check that a closed bar no longer updates.
        ActivityController<VideoToGifActivity> closed = Robolectric.buildActivity(VideoToGifActivity.class).setup();
        closed.pause().stop().destroy();
        Screens.login(server, host, "13800000000");
        // Membership stays valid for one more day.
        server.setMemberTerm("13800000000", System.currentTimeMillis() + 86400000L);
        // Fetches the member state from the stub server, and the wait below covers its
        // asynchronous answer.
        new UserHttp().updateGeshiMemberState();
        Media.await(UserCache::isMember);
        // Uses are drained after the account becomes a member, so the save below relies on
        // membership alone.
        useAll();
        Screens.settle();
        // Members do not see the use count card.
        assertEquals(View.GONE, screen.findViewById(R.id.cv_use_num).getVisibility());
        assertEquals("a closed screen's bar is no longer told", View.VISIBLE, closed.get().findViewById(R.id.cv_use_num).getVisibility());
        tap(screen, R.id.tv_save);
        // The save still passes with zero uses.
        assertEquals(PASSED, ShadowToast.getTextOfLatestToast());
    }
}
