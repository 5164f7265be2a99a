/*
 * Message popup with an optional title, a content text and two buttons, opened and closed with
 * fades. show and dismiss share the isShowOrDismiss flag. While either fade runs, another show or
 * dismiss call is dropped until the animation callback clears the flag. Button and background taps
 * close the popup at once through BasePopup.dismiss, skipping the fade.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;
import com.syvivel.common.utils.StrUtils;

public class ToastPopup extends BasePopup implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnLeft;
    private TextView btnRight;
    private View.OnClickListener onClickLeftListener;
    private View.OnClickListener onClickRightListener;
    private boolean isShowOrDismiss = false;

    public ToastPopup(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_toast;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        tvContent = findView(R.id.tv_content);

        // rly_bg closes the popup in onClick. cv_bg gets a listener with no case there, which
        // makes it clickable, so taps on it close nothing.
        findView(R.id.rly_bg, this);
        findView(R.id.cv_bg, this);

        btnLeft = findView(R.id.tv_left, this);
        btnRight = findView(R.id.tv_right, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnLeft.getId()) {
            // super.dismiss is BasePopup.dismiss: the window closes at once and brightness is
            // restored before the listener runs.
            super.dismiss();
            if (onClickLeftListener != null)
                onClickLeftListener.onClick(v);
        }
        if (v.getId() == btnRight.getId()) {
            super.dismiss();
            if (onClickRightListener != null)
                onClickRightListener.onClick(v);
        }

        if (v.getId() == R.id.rly_bg) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (isShowOrDismiss)
            return;
        isShowOrDismiss = true;
        // The window opens before the fade starts, with no dimming, since BasePopup.show does not
        // call backAlpha.
        super.show();
        new AnimatorUtils().startFadeInFadeOut(getView(), 0f, 1f, new OnBooleanListener() {
            @Override
            public void callback(boolean result) {
                isShowOrDismiss = false;
            }
        });
    }

    @Override
    public void dismiss() {
        if (isShowOrDismiss)
            return;
        isShowOrDismiss = true;
        new AnimatorUtils().startFadeInFadeOut(getView(), 1f, 0f, new OnBooleanListener() {
            @Override
            public void callback(boolean result) {
                // This calls BasePopup.dismiss, not this override, so the guard is not hit again
                // and brightness is restored.
                ToastPopup.super.dismiss();
                isShowOrDismiss = false;
            }
        });
    }

    public void setContent(String content) {
        setContent(null, content);
    }

    /**
     * Each part left empty is hidden with GONE, so a content-only popup shows no title view.
     */
    public void setContent(String title, String content) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }
    }

    public void setOnClickLeftListener(View.OnClickListener onClickLeftListener) {
        setOnClickLeftListener(null, onClickLeftListener);
    }

    public void setOnClickLeftListener(String text, View.OnClickListener onClickLeftListener) {
        // Empty text keeps the layout's label, and the listener is replaced even when it is null.
        if (!TextUtils.isEmpty(text))
            btnLeft.setText(text);
        this.onClickLeftListener = onClickLeftListener;
    }

    public void setOnClickRightListener(View.OnClickListener onClickRightListener) {
        setOnClickRightListener(null, onClickRightListener);
    }

    public void setOnClickRightListener(String text, View.OnClickListener onClickRightListener) {
        if (!TextUtils.isEmpty(text))
            btnRight.setText(text);
        this.onClickRightListener = onClickRightListener;
    }

    /**
     * 普通横幅提示
     *
     * @param activity
     * @param content
     */
    public static void showByToast(Activity activity, String content) {
        // Empty or null content shows nothing and creates no popup.
        if (StrUtils.isEmpty(content))
            return;
        ToastPopup toastPopup = new ToastPopup(activity);
        toastPopup.setContent(content);
        toastPopup.show();
    }

    /**
     * 普通横幅提示
     *
     * @param activity
     * @param title
     * @param content
     */
    public static void showByToast(Activity activity, String title, String content) {
        if (StrUtils.isEmpty(content))
            return;
        ToastPopup toastPopup = new ToastPopup(activity);
        // An empty title goes through setContent(content), which hides the title the same way.
        if (StrUtils.isEmpty(title))
            toastPopup.setContent(content);
        else
            toastPopup.setContent(title, content);
        toastPopup.show();
    }

    /**
     * 普通横幅提示，并且有确定按钮
     *
     * @param activity
     * @param content
     * @param onClickRightListener
     */
    public static void showByToastAndConfirm(Activity activity, String content, View.OnClickListener onClickRightListener) {
        if (StrUtils.isEmpty(content))
            return;
        ToastPopup toastPopup = new ToastPopup(activity);
        toastPopup.setContent(content);
        // Only the right button gets an action; the left one still just closes the popup.
        toastPopup.setOnClickRightListener(onClickRightListener);
        toastPopup.show();
    }

}
