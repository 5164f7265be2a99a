package com.syvivel.masterofformat.domain;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.module.index.popup.PrivacyPopupWindow;

import lsdcc.Loader;
import lsdcc.hidden.Hidden0;

public class MainActivity extends BaseAppActivity {

    // 注册本类的本地方法实现
    static {
        // Native methods must be registered before any of them run, so this stays first in the
        // static block, ahead of the other class setup call.
        Loader.registerNativesForClass(3, MainActivity.class);
        Hidden0.special_clinit_3_120(MainActivity.class);
    }

    /**
     * Every lifecycle method below is implemented natively; its behavior is not visible in Java.
     */
    private native void qreAd();

    public native void redirectTo();

    @Override
    protected native int getLayoutId();

    /**
     * 顶部的广告
     */
    private RelativeLayout rlyAd;
    /**
     * 跳过
     */
    private TextView tvSkip;

    @Override
    protected native void initView();

    @Override
    protected native void initData();

    @Override
    protected native void onCreateActivity();

    private native void _lambda$initView$0(View view);

    private native void _lambda$onStart$1(PrivacyPopupWindow popupWindow, View view);

    private native void _lambda$onStart$2();

    private native void _lambda$qreAd$3();

    @Override
    public native void onStart();
}
