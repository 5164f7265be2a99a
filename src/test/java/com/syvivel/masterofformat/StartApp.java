/*
 * Launches the app's launcher activity under Robolectric with native graphics and follows it
 * screen by screen. start resolves the launcher entry through the package manager, opens it, and
 * then runs any requested taps. After the launch and after each tap, settle idles the main looper,
 * switches current to any activity that was started, and calls shoot. roots collects the visible
 * window roots that belong to current, and find searches those roots from the top down. shoot
 * paints all of them into one PNG and prints their text via collect. current and the shot counter
 * are shared by every step.
 */
package com.syvivel.masterofformat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvivel.stub.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not part of the test run: starts the app as Android does, from
 * the manifest's launcher entry, with the server stand-in on loopback and the FFmpeg replacement,
 * writes each screen as it stands (popups included) to target/screens/NN-Name.png and prints its
 * visible text. -Dtaps=id1,id2 taps the views with those ids, in order, one screen after another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Numbers the screenshots in the order they were taken.
     */
    private int shot = 0;
    /**
     * The activity treated as in front; settle replaces it when a new activity is started.
     */
    private Activity current;

    @Test
    public void start() throws Exception {
        // The server is stopped in the finally block, even when a tap throws.
        AppServer server = AppServer.start();
        // A device has its primary external volume, with DCIM/Camera on it.
        ShadowEnvironment.addExternalDir("sdcard");
        // Created so that code listing the camera folder finds it.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // resolveActivity picks the manifest's launcher entry; its class name is set on the
            // intent so the activity receives the same intent Android would send.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            current = open(info.activityInfo.name, launcher);
            settle();
            String taps = System.getProperty("taps", "");
            // An empty property splits into [""], which the blank check skips, so no taps run.
            for (String id : taps.split(",")) {
                if (id.trim().isEmpty()) continue;
                View view = find(id.trim());
                // An unknown or hidden id is only reported, and the remaining taps still run.
                System.out.println(">>> tap " + id.trim() + (view == null ? ": no such view on screen" : ""));
                if (view != null) {
                    view.performClick();
                    settle();
                }
            }
        } finally {
            server.stop();
        }
    }

    private static Activity open(String name, Intent intent) throws Exception {
        // asSubclass fails on a class that is not an Activity; setup takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs the main looper until the app is quiet, follows started activities, then takes a shot. */
    private void settle() throws Exception {
        // 40 rounds of at least 50 ms each. The looper is idled before and after the sleep, so
        // work posted from background threads during the pause also runs.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(current).getNextStartedActivity();
            // Starts made from a non-activity context are recorded on the application, so that is
            // checked second.
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents with no component, such as implicit ones, are not followed.
            if (next != null && next.getComponent() != null) {
                current = open(next.getComponent().getClassName(), next);
                // Resetting the counter gives the new screen a full 40 rounds to settle.
                i = 0;
            }
        }
        shoot();
    }

    private List<View> roots() throws Exception {
        List<View> roots = new ArrayList<>();
        // A screen that is finishing counts as closed
        if (current.isFinishing()) return roots;
        // WindowManagerGlobal is a hidden framework class, so it is reached by reflection; mViews
        // holds the root view of every window added in the process.
        Object global = ReflectionHelpers.callStaticMethod(
                Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        for (View view : ReflectionHelpers.<List<View>>getField(global, "mViews")) {
            Context context = view.getContext();
            // Unwraps theme or other wrappers until an Activity or a plain context is left, so a
            // popup's context can be matched to its activity.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // The windows of the screen in front: its own and its popups'
            if (view.isShown() && (context == current || view == current.getWindow().getDecorView())) roots.add(view);
        }
        return roots;
    }

    private View find(String name) throws Exception {
        int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
        List<View> roots = roots();
        // The search runs from the last root to the first, so a popup added later wins over a view
        // with the same id beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) return view;
        }
        return null;
    }

    private void shoot() throws Exception {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            System.out.println("=== the app has no window left (it closed)");
            return;
        }
        // The first root, added before the others, sets the image size.
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        StringBuilder text = new StringBuilder();
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            // Each window above the base that carries window layout params gets a translucent
            // black wash first, so popups appear over a dimmed screen.
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams && root != base) {
                canvas.drawColor(0x66000000);
            }
            canvas.save();
            // Moves the canvas to the window's on-screen position, so a popup is drawn where it
            // appears.
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
            collect(root, text);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // The third shot of an activity named Main would be "03-Main.png".
        File file = new File(dir, String.format("%02d-%s.png", ++shot, current.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== " + current.getClass().getSimpleName() + " (" + roots.size() + " window(s)) -> " + file);
        System.out.print(text);
    }

    private void collect(View view, StringBuilder text) {
        // isShown accounts for the view's ancestors, so a hidden branch is skipped as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views with no id print empty brackets; others print their resource entry name, for
            // example "  [tv_title_name] 格式设置".
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            text.append("  [").append(name).append("] ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
