/*
 * Shows a static screen from the activity_support layout under a fixed title with a back button;
 * initData, initView and initTv are empty, so everything shown comes from the layout itself.
 */
package com.syvivel.masterofformat.module.other.feedback;

import android.app.Activity;
import android.content.Intent;

import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.masterofformat.R;

public class SupportMeActivity extends BaseActivity {

    /**
     * Starts the screen with a plain Intent that carries no extras.
     */
    public static void startThisActivity(Activity activity) {
        Intent intent = new Intent(activity, SupportMeActivity.class);

        activity.startActivity(intent);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreateActivity() {
        initTitle();

        initTv();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_support;
    }

    private void initTitle() {
        initTitle("支付宝扫码向我付款");
        setTitleBack();
    }

    private void initTv() {

    }
}
