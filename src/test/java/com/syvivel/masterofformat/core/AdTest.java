/*
 * Tests the ad helpers on a bare Activity after CustomApplication.initSystem. The first test asks
 * the server-backed review gate before and after AppServer records an approval, and again after
 * the server stops. The second test checks that a splash with no ad still reaches its skip
 * callback. The third test checks that a banner container is hidden when there is no ad and while
 * a stored cooldown has not passed.
 */
package com.syvivel.masterofformat.core;

import com.syvivel.tool.media.Media;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.custom.CustomApplication;
import com.syvivel.stub.server.AppServer;
import com.syvivel.xyad.pro.AdBannerUtils;
import com.syvivel.xyad.pro.TTAdStateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Turns the callback into a blocking call: the reference stays null until the answer arrives,
     * and unboxing then yields it.
     */
    private static boolean isShowAd() {
        AtomicReference<Boolean> show = new AtomicReference<>();
        TTAdStateUtils.isShowAd(AdUtils.APP_NAME, show::set);
        Media.await(() -> show.get() != null);
        return show.get();
    }

    @Test
    public void storeReviewGateAsksTheServerAndKeepsAnApproval() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomApplication.initSystem(activity);
        Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        metaData.putString("UMENG_CHANNEL", "xiaomi");
        // 86400000 ms is one day, so the stored date lies 30 days ahead.
        metaData.putString("MAX_AD_DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L * 30)));
        AppServer server = AppServer.start();
        try {
            // With no approval recorded on the server, the answer is false.
            assertFalse(isShowAd());
            server.approveAd(AdUtils.APP_NAME, "xiaomi", "1.5.9");
            assertTrue(isShowAd());
        } finally {
            server.stop();
        }
        // Still true after the server has stopped, so an approval, once received, is kept and not
        // fetched again.
        assertTrue(isShowAd());
    }

    @Test
    public void splashWithoutAnAdReachesTheSkip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomApplication.initSystem(activity);
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        AtomicBoolean skipped = new AtomicBoolean();
        // The lambda is the skip callback; with no ad to show it must still run, which await then
        // sees.
        AdUtils.showSplashAd(activity, container, () -> skipped.set(true));
        Media.await(skipped::get);
    }

    @Test
    public void bannerWithoutACloseButtonHidesWhenNoAdOrInItsCooldown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomApplication.initSystem(activity);
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        // The last argument is null, so the banner has no close button.
        AdBannerUtils.showBannerAd(activity, "banner", 1, container, null);
        // The hide happens only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, container.getVisibility());

        container.setVisibility(View.VISIBLE);
        // Stores a cooldown deadline one minute ahead under the key that the banner reads.
        AdBannerUtils.setString(activity, "CACHE_AD_TT_BANNER_STATE", String.valueOf(System.currentTimeMillis() + 60000));
        AdBannerUtils.showBannerAd(activity, "banner", 1, container, null);
        // Asserted without idling, so during the cooldown the container is hidden within the call
        // itself.
        assertEquals(View.GONE, container.getVisibility());
    }
}
