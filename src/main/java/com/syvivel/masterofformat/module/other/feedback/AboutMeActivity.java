/*
 * Shows a static screen from the activity_about_me layout under a fixed title with a back button;
 * initData, initView and initTv are empty, so all content comes from the layout.
 */
package com.syvivel.masterofformat.module.other.feedback;

import android.app.Activity;
import android.content.Intent;

import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.masterofformat.R;

public class AboutMeActivity extends BaseActivity {

    /**
     * Launches with a bare Intent; the screen needs no extras.
     */
    public static void startThisActivity(Activity activity) {
        Intent intent = new Intent(activity, AboutMeActivity.class);

        activity.startActivity(intent);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_me;
    }

    @Override
    protected void onCreateActivity() {
        initTitle();
        initTv();
    }

    @Override
    protected void initView() {

    }

    private void initTitle() {
        initTitle("官方公众号");
        setTitleBack();
    }

    private void initTv() {

    }
}
