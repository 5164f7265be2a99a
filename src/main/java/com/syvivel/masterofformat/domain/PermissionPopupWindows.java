/*
 * Permission request popup. show stores the listener and fades the popup in. Tapping the grant
 * button calls that listener, if one is set, and then fades the popup out.
 */
package com.syvivel.masterofformat.domain;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.masterofformat.R;

/**
 * 申请权限弹框
 */
public class PermissionPopupWindows extends BasePopup {
    private OnCallbackListener onCallbackListener;

    public PermissionPopupWindows(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_permission;
    }

    @Override
    protected void initView() {
        //立即授权
        findView(R.id.tv_go, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the button still dismisses the popup.
                if (onCallbackListener != null) {
                    onCallbackListener.callback();
                }
                dismissForAlpha();
            }
        });


    }

    public void show(OnCallbackListener onCallbackListener) {
        this.onCallbackListener = onCallbackListener;
        showForAlpha();
    }

    /**
     * Left empty; the grant button uses its own listener set in initView.
     */
    @Override
    public void onClick(View v) {

    }
}
