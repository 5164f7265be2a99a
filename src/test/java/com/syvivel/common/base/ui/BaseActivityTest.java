/*
 * Robolectric tests of BaseActivity's title bar and of how views are torn down with their
 * activity. TitledActivity fills the title in initView and borrows an existing layout as its
 * content. The first test reads the title widgets by id and clicks the right and left items. The
 * second test attaches an anonymous BaseView to an activity and counts its onDestroy calls after
 * the activity is destroyed.
 */
package com.syvivel.common.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivel.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class TitledActivity extends BaseActivity {
        /**
         * Counts taps on the right title item; the test reads it directly.
         */
        int moreClicks;

        @Override
        protected void initView() {
            initTitle("格式设置");
            setTitleBack();
            // Each tap on "更多" increments moreClicks.
            setTitleRight("更多", v -> moreClicks++);
        }

        @Override
        protected void initData() {
        }

        @Override
        protected int getLayoutId() {
            // Any existing layout will do; the test only checks that content_rly ends up holding
            // exactly one child.
            return R.layout.popup_window_loading;
        }

        @Override
        protected void onCreateActivity() {
        }
    }

    @Test
    public void titleBarShowsNameAndItsItemsAct() {
        TitledActivity activity = Robolectric.setupActivity(TitledActivity.class);
        ViewGroup title = (ViewGroup) activity.getTitleView().getView();
        assertEquals("格式设置", ((TextView) title.findViewById(R.id.tv_title_name)).getText().toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_rly)).getChildCount());

        ViewGroup right = title.findViewById(R.id.lly_title_right);
        assertEquals("更多", ((TextView) right.findViewById(R.id.tv_iteam_text)).getText().toString());
        // Child 0 of the right container is the item that setTitleRight added.
        right.getChildAt(0).performClick();
        assertEquals(1, activity.moreClicks);

        ((ViewGroup) title.findViewById(R.id.lly_title_left)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyDropsTheActivitysViews() {
        ActivityController<TitledActivity> controller = Robolectric.buildActivity(TitledActivity.class).setup();
        // A one-element array lets the anonymous class count calls, since captured locals must be
        // effectively final.
        int[] destroys = new int[1];
        // The view is never stored. doDestroy must still find it through the activity it was built
        // with.
        new BaseView(controller.get()) {
            @Override
            protected int getLayoutId() {
                return R.layout.popup_window_loading;
            }

            @Override
            protected void initView() {
            }

            @Override
            protected void onCreateView() {
            }

            @Override
            public void onClick(View v) {
            }

            @Override
            public void onDestroy() {
                destroys[0]++;
            }
        };
        controller.destroy();
        BaseView.doDestroy(controller.get());
        // Exactly one call after both controller.destroy and doDestroy, so the view is destroyed
        // once and not once per path.
        assertEquals(1, destroys[0]);
    }
}
