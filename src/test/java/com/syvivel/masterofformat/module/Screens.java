package com.syvivel.masterofformat.module;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.util.MusicUtil;
import com.syvivel.masterofformat.common.util.MyPathConfig;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.masterofformat.core.custom.CustomApplication;
import com.syvivel.masterofformat.core.entity.MusicEntity;
import com.syvivel.masterofformat.module.other.member.MemberActivity;
import com.syvivel.stub.server.AppServer;
import com.syvivel.tool.media.Media;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test helper for the tool screens: starts a screen, finds and taps views in any window, makes media. */
public class Screens {

    /**
     * What every run needs: the app set up as its first screen does, and one external storage with
     * DCIM/Camera in it, as a device has it.
     */
    public static void setUp() {
        // Public directories resolve under the external storage root, so DCIM lands on that one
        // volume.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        CustomApplication.initSystem(Robolectric.setupActivity(Activity.class));
        // MyPathConfig gives the DCIM path, and it must exist before screens list or write to it.
        new File(new MyPathConfig().getDCIM()).mkdirs();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // A null intent becomes an empty one, since the builder is always given an intent.
        T activity = Robolectric.buildActivity(cls, intent == null ? new Intent() : intent).setup().get();
        settle();
        return activity;
    }

    /** The screen a tap has just started, built and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        try {
            // The class comes from the started intent, so a caller expecting a different type
            // fails at its first use of the result.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets posted work and the popups' animations run. */
    public static void settle() {
        // Advances the looper's clock by 2 s, which runs delayed posts as well, without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Every window's views, the newest window first (popups over their screen). */
    private static List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Activity.WINDOW_SERVICE));
        List<View> views = new ArrayList<>(wm.getViews());
        // Reversed so the newest window is searched first, and a popup's text wins over the same
        // text on the screen under it.
        Collections.reverse(views);
        return views;
    }

    /** The shown view with this text, in the newest window that has one; null if none. */
    public static TextView text(String text) {
        for (View root : windows()) {
            TextView found = find(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView find(View view, String text) {
        // A hidden view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match on the full text counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view with this text, or the nearest clickable view around it. */
    public static void tap(String text) {
        // Lists fill on worker threads: wait for the text, in real time, a few seconds at most.
        View view = text(text);
        long end = System.currentTimeMillis() + 5000;
        while (view == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            settle();
            view = text(text);
        }
        assertNotNull("no view shows " + text, view);
        // Climbs to the nearest ancestor with a click listener. If there is none, the topmost view
        // is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Signs in on the member panel with the code the server stand-in keeps. */
    public static MemberActivity login(AppServer server, Activity host, String phone) {
        MemberActivity.startThisActivity(host);
        MemberActivity panel = next(host);
        ((EditText) panel.findViewById(R.id.et_phone)).setText(phone);
        tap(panel, R.id.tv_send_sms);
        // The code exists on the server only after the send request has reached it.
        Media.await(() -> server.getSmsCode(phone) != null);
        ((EditText) panel.findViewById(R.id.et_code)).setText(server.getSmsCode(phone));
        ((CheckBox) panel.findViewById(R.id.cb_policy)).setChecked(true);
        tap(panel, R.id.tv_login);
        // Login completes asynchronously; the wait ends once UserCache holds a user.
        Media.await(UserCache::isLogin);
        settle();
        return panel;
    }

    /** A MusicEntity as the app makes one, with the device's decoder (here ffprobe) giving its length. */
    public static MusicEntity music(String path) {
        // Seconds become whole ms, so a 1 s tone gives 1000. The length must be registered before
        // initMusicEntity reads it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) Math.round(Media.seconds(path) * 1000), 0));
        return MusicUtil.initMusicEntity(path);
    }

    /** A 1 s tone (stereo 44.1 kHz) in dir. */
    public static String tone(File dir, String name) {
        return Media.tone(dir, name, 1);
    }
}
