/*
 * Drives the first screen through the privacy consent and the splash. On a first start a popup
 * asks for consent and nothing else opens; agreeing records it, clears the first-start flag and
 * goes on to IndexActivity once, while closing finishes the screen and keeps the flag so the popup
 * shows again. With the flag already cleared no popup shows and the skip text opens the main
 * screen at once.
 */
package com.syvivel.masterofformat.domain;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.cache.InstructionsCache;
import com.syvivel.masterofformat.core.cache.settings.ApplicationCache;
import com.syvivel.masterofformat.module.index.IndexActivity;
import com.syvivel.masterofformat.module.other.direction.DirectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Ten rounds of running the main looper with 30 ms of real sleep between, so work posted back
     * from other threads in that time also runs.
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static View popupView(int id) {
        // The newest popup the application has shown, which must still be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the privacy popup shows", popup);
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void firstStartWaitsForConsentThenAgreeReachesTheMainScreenThroughTheSplash() {
        MainActivity activity = start();
        assertNull("nothing opens before consent", shadowOf(activity).getNextStartedActivity());
        assertFalse(ApplicationCache.isAgreePolicy(activity));

        popupView(R.id.tv_agree).performClick();
        settle();

        assertTrue(ApplicationCache.isAgreePolicy(activity));
        // Agreeing clears the first-start flag, so the next start shows no popup.
        assertFalse(InstructionsCache.getYinsiStatus(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the splash, with no ad to show, skips to the main screen", next);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertNull("the main screen opens once", shadowOf(activity).getNextStartedActivity());
        // The splash finishes after starting the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeLeavesTheApp() {
        MainActivity activity = start();
        popupView(R.id.tv_close).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The flag stays set, so the popup shows again on the next start.
        assertTrue(InstructionsCache.getYinsiStatus(activity));
    }

    @Test
    public void withoutConsentOnePopupShowsSkipWaitsAndBackLeavesTheApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle();
        // Kept to check that returning from the link brings no second popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        activity.findViewById(R.id.tv_skip).performClick();
        assertNull("跳过 waits for consent", shadowOf(activity).getNextStartedActivity());

        popupView(R.id.tv_see).performClick();
        assertEquals(DirectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Leaves the screen and comes back, as opening the linked screen and returning would.
        controller.pause().stop().restart().start().resume();
        settle();
        assertSame("back from the link, the same popup and no other", popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        popup.dismiss(); // what Back does to a focusable popup
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void secondStartSkipsThePopupAndTheSkipTextLeavesAtOnce() {
        // An activity built but not set up, used only as a context to clear the flag before the
        // real start.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).get();
        InstructionsCache.setYinsiStatus(first, false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No settle between setup and the tap: the skip works before any posted work runs.
        activity.findViewById(R.id.tv_skip).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Running the posted work after the tap must start nothing more.
        settle();
        assertNull("no popup on the second start", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertNull("the splash's own skip does not open it again", shadowOf(activity).getNextStartedActivity());
    }
}
