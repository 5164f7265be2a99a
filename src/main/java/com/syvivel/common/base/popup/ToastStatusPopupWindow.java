/*
 * Shows a popup with an optional title, message text, a check box and two buttons, fading it in
 * and out. show and dismiss run through the base popup but wrap it in a fade animation. A shared
 * busy flag drops any call made while a fade is still running. Clicks on the left or right button
 * close the popup at once, without the fade, and then run the listener set for that button. A
 * click on the background only closes it.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;

public class ToastStatusPopupWindow extends BasePopup implements View.OnClickListener {

    private TextView tvContent;
    private TextView btnLeft, btnRight;
    private CheckBox checkBox;
    /**
     * True while a fade-in or fade-out runs and cleared from the animation callback, so a second
     * show or dismiss made in that window is ignored rather than queued.
     */
    private boolean isShowOrDismiss = false;
    private View.OnClickListener onClickLeftListener, onClickRightListener;
    private TextView tvTitle;


    public ToastStatusPopupWindow(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_toast_status;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        tvContent = findView(R.id.tv_content);
        // cv_bg gets this listener but matches no branch in onClick, so a click on it does nothing
        // here.
        findView(R.id.rly_bg, this);
        findView(R.id.cv_bg, this);
        btnLeft = findView(R.id.tv_left, this);
        btnRight = findView(R.id.tv_right, this);
        checkBox = findView(R.id.cb_status);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnLeft.getId()) {
            // Calls the base dismiss directly, which skips the fade and the busy flag, so the
            // popup is already gone when the button's listener runs.
            super.dismiss();
            if (onClickLeftListener != null) {
                onClickLeftListener.onClick(view);
            }
        }
        if (view.getId() == btnRight.getId()) {
            super.dismiss();
            if (onClickRightListener != null) {
                onClickRightListener.onClick(view);
            }
        }
        if (view.getId() == R.id.rly_bg) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (isShowOrDismiss) {
            return;
        }
        isShowOrDismiss = true;
        super.show();
        AnimatorUtils animatorUtils = new AnimatorUtils();
        animatorUtils.startFadeInFadeOut(getView(), 0.0f, 1.0f, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                isShowOrDismiss = false;
            }
        });

    }

    @Override
    public void dismiss() {
        if (isShowOrDismiss) {
            return;
        }
        isShowOrDismiss = true;
        AnimatorUtils animatorUtils = new AnimatorUtils();
        animatorUtils.startFadeInFadeOut(getView(), 1.0f, 0.0f, new OnBooleanListener() {
            @Override
            public void callback(boolean b) {
                // Qualified super call: a plain dismiss here would reach this override, whose
                // still-set flag would make it return at once.
                ToastStatusPopupWindow.super.dismiss();
                isShowOrDismiss = false;
            }
        });
    }

    public void setContent(String selfContent) {
        setContent(null, selfContent);
    }

    /**
     * A null or empty title or content hides its view with GONE, so the layout closes the gap; for
     * example, setContent("x") shows only the message and hides the title.
     */
    public void setContent(String title, String selfContent) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(selfContent)) {
            tvContent.setText(selfContent);
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }
    }

    public boolean getStatus() {
        return checkBox.isChecked();
    }

    public void setStatus(boolean isCehck) {
        checkBox.setChecked(isCehck);
    }

    public void setOnClickLeftListener(View.OnClickListener onClickLeftListener) {
        this.setOnClickLeftListener(null, onClickLeftListener);
    }

    /**
     * The button text changes only for non-empty text, so null or "" keeps the layout's label; the
     * listener is replaced even when null, and a click then only dismisses.
     */
    public void setOnClickLeftListener(String selfContent, View.OnClickListener onClickLeftListener) {
        if (!TextUtils.isEmpty(selfContent)) {
            btnLeft.setText(selfContent);
        }
        this.onClickLeftListener = onClickLeftListener;
    }

    public void setOnClickRightListener(View.OnClickListener onClickRightListener) {
        this.setOnClickRightListener(null, onClickRightListener);
    }

    public void setOnClickRightListener(String selfContent, View.OnClickListener onClickRightListener) {
        if (!TextUtils.isEmpty(selfContent)) {
            btnRight.setText(selfContent);
        }
        this.onClickRightListener = onClickRightListener;
    }

}
