/*
 * Robolectric tests of the shared popups on a bare Activity. Each test builds a popup, shows it,
 * runs the paused main looper where animations are involved, clicks views found by id in the
 * popup's root view, and then checks isShowing. Each listener call is recorded in the clicks list,
 * so the order and count of callbacks can be asserted as a string. Where a popup animates out,
 * settle must follow the click before isShowing turns false.
 */
package com.syvivel.common.base.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivel.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonPopupTest {

    private Activity activity;
    /**
     * JUnit makes a fresh instance per test, so this list starts empty each time; its toString
     * gives the "[a, b]" form compared in the asserts.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** Lets the fade and slide animations end. */
    private static void settle() {
        // Moves the paused main looper's clock one second ahead and runs every message due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T extends View> T find(BasePopup popup, int id) {
        // The result type is chosen by the caller, so call sites that pass the view straight into
        // a method need an explicit this.<TextView> witness.
        return popup.getView().findViewById(id);
    }

    @Test
    public void toastShowsMessageAndButtonsCloseIt() {
        ToastPopup popup = new ToastPopup(activity);
        popup.setContent("标题", "内容");
        popup.setOnClickRightListener("好", v -> clicks.add("right"));
        popup.show();
        settle();
        assertTrue(popup.isShowing());
        assertEquals("内容", this.<TextView>find(popup, R.id.tv_content).getText().toString());
        assertEquals("好", this.<TextView>find(popup, R.id.tv_right).getText().toString());

        // The right button runs its listener and then closes the popup, with no settle needed.
        find(popup, R.id.tv_right).performClick();
        assertFalse(popup.isShowing());
        assertEquals("[right]", clicks.toString());

        // A tap on the backdrop closes without running a button's listener.
        popup.show();
        settle();
        find(popup, R.id.rly_bg).performClick();
        assertFalse(popup.isShowing());
        // The count staying at 1 shows the backdrop tap ran no listener.
        assertEquals(1, clicks.size());
    }

    @Test
    public void editorHandsTypedTextToRightButton() {
        EditorPopupWindow popup = new EditorPopupWindow(activity);
        popup.setTitle("重命名");
        // The listener reads the field at click time, so it sees the text that is set after show.
        popup.setOnClickRightListener(v -> clicks.add(popup.getEtContent().getText().toString()));
        popup.show();
        // The text goes in after show, so show must not clear it.
        popup.getEtContent().setText("新名字.mp3");
        find(popup, R.id.btn_right).performClick();
        assertEquals("[新名字.mp3]", clicks.toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void dimmedPopupUndimsTheScreenWhenClosed() {
        EditorPopupWindow popup = new EditorPopupWindow(activity);
        popup.showCentre();
        // showCentre dims the activity window to alpha 0.5; a delta of 0 demands the exact value.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);
        find(popup, R.id.btn_left).performClick();
        // Closing through the left button must restore full opacity, or the screen would stay
        // dimmed.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void loadingShownAgainDuringItsFadeOutStays() {
        LoadingPopup popup = new LoadingPopup(activity);
        popup.show();
        settle();
        // show follows dismiss at once, during the fade-out; after the fade would have ended the
        // popup must still be showing, so the fade's end must not hide a popup that was shown
        // again.
        popup.dismiss();
        popup.show();
        settle();
        assertTrue(popup.isShowing());
    }

    @Test
    public void inputConfirmCallsBackAndFadesOut() {
        // showStr builds and shows the popup in one call; clicks::add receives the confirmed text,
        // and "旧值" is expected to be prefilled.
        InputPopup popup = InputPopup.showStr(activity, "标题", "提示", "旧值", clicks::add);
        settle();
        assertTrue(popup.isShowing());
        assertEquals("旧值", this.<EditText>find(popup, R.id.et_input).getText().toString());

        popup.getEtInput().setText("123");
        find(popup, R.id.tv_confirm).performClick();
        // Here the fade-out must run before isShowing turns false.
        settle();
        assertEquals("[123]", clicks.toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void bottomMenuRunsChosenItemAndCancelOnlyCloses() {
        MenuBottomPopup popup = new MenuBottomPopup(activity);
        popup.addMenu("复制", v -> clicks.add("复制"));
        popup.addMenu("删除", v -> clicks.add("删除"));
        popup.show();
        settle();
        ViewGroup items = find(popup, R.id.lly_add_menu);
        assertEquals(2, items.getChildCount());
        // A translationY of 0 after settling means the menu's slide-in has ended at its resting
        // place.
        assertEquals(0f, find(popup, R.id.lly_menu).getTranslationY(), 0f);

        // Items keep the order they were added in, so child 1 is "删除".
        items.getChildAt(1).findViewById(R.id.tv_item).performClick();
        settle();
        assertEquals("[删除]", clicks.toString());
        assertFalse(popup.isShowing());

        popup.show();
        settle();
        find(popup, R.id.tv_cancel).performClick();
        settle();
        assertFalse(popup.isShowing());
        // Cancel closes the menu without running any item, leaving only the earlier "删除".
        assertEquals(1, clicks.size());
    }
}
