/*
 * Splash screen that requires privacy consent before it shows a splash ad and moves on to
 * IndexActivity. On each onStart, after the view is ready, showPrivacyOrAd does one of two things.
 * If InstructionsCache says the notice is still due, it shows the privacy popup. Otherwise it
 * records consent and requests the ad. Agreeing stores consent, clears the notice flag, dismisses
 * the popup and requests the ad, while dismissing without consent finishes the activity. The ad's
 * skip callback and the skip text both end in redirectTo, which opens the main screen at most
 * once.
 */
package com.syvivel.masterofformat.domain;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.cache.InstructionsCache;
import com.syvivel.masterofformat.core.cache.settings.ApplicationCache;
import com.syvivel.masterofformat.core.custom.CustomApplication;
import com.syvivel.masterofformat.module.index.IndexActivity;
import com.syvivel.masterofformat.module.index.popup.PrivacyPopupWindow;

public class MainActivity extends BaseAppActivity {

    /**
     * The splash's skip and the skip text can both fire: the main screen opens once.
     */
    private boolean isRedirect = false;
    /**
     * The privacy popup on screen: onStart runs again after a link of the popup, and one popup
     * shows at a time.
     */
    private PrivacyPopupWindow privacyPopup;

    /**
     * 请求开屏广告
     */
    private void requestSplashAd() {
        // The ad is placed in rlyAd, and its skip callback leads to redirectTo.
        AdUtils.showSplashAd(getActivity(), rlyAd, () -> onSplashSkip());
    }

    /**
     * The second caller returns at once; finish removes the splash from the back stack.
     */
    public void redirectTo() {
        if (isRedirect) {
            return;
        }
        isRedirect = true;
        startActivity(new Intent(getActivity(), IndexActivity.class));
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * 顶部的广告
     */
    private RelativeLayout rlyAd;
    /**
     * 跳过
     */
    private TextView tvSkip;

    @Override
    protected void initView() {
        rlyAd = findView(R.id.rly_ad);
        tvSkip = findView(R.id.tv_skip, view -> onSkipClick(view));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreateActivity() {
        CustomApplication.initSystem(getActivity());
    }

    private void onSkipClick(View view) {
        // 跳过 does nothing until the policy is agreed
        if (ApplicationCache.isAgreePolicy(getActivity())) {
            redirectTo();
        }
    }

    /**
     * 同意隐私政策
     */
    private void agreePolicy(PrivacyPopupWindow popupWindow, View view) {
        ApplicationCache.setAgreePolicy(getActivity());
        // Clearing the notice flag makes later starts take the else branch of showPrivacyOrAd and
        // go straight to the ad.
        InstructionsCache.setYinsiStatus(getActivity(), false);
        popupWindow.dismiss();
        requestSplashAd();
    }

    private void showPrivacyOrAd() {
        if (InstructionsCache.getYinsiStatus(getActivity())) { //需要提醒协议
            // privacyPopup is never reset to null, so at most one popup is created per activity
            // instance, however often onStart runs.
            if (privacyPopup != null) {
                return;
            }
            privacyPopup = new PrivacyPopupWindow(getActivity());
            privacyPopup.setOnClickListener(view -> agreePolicy(privacyPopup, view));
            // Back closes the popup: without consent that declines, as 不同意并退出 does
            privacyPopup.setOnDismissListener(() -> {
                if (!ApplicationCache.isAgreePolicy(getActivity())) {
                    finish();
                }
            });
            privacyPopup.show();
        } else {
            ApplicationCache.setAgreePolicy(getActivity());
            requestSplashAd();
        }
    }

    private void onSplashSkip() {
        redirectTo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted to the view's queue so the check runs after onStart returns rather than inside
        // it.
        getView().post(() -> showPrivacyOrAd());
    }
}
