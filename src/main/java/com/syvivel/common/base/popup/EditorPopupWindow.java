/*
 * Two-button popup with a title and a text field. The title hides when empty, and each button's
 * label and action can be set. Either button closes the popup through BasePopup.dismiss, which
 * restores the window's brightness, before running the stored listener. The listener can then
 * still read the field through getEtContent.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvivel.common.R;

public class EditorPopupWindow extends BasePopup implements View.OnClickListener {

    private TextView tvTitle;
    private EditText etContent;
    private RelativeLayout rlyBg;
    private LinearLayout llyBg;
    private Button btnLeft;
    private Button btnRight;
    private View.OnClickListener onClickLeftListener;
    private View.OnClickListener onClickRightListener;

    public EditorPopupWindow(Activity activity) {
        super(activity);
        startPopupWindow();
    }

    private void startPopupWindow() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_editor;
    }

    @Override
    protected void initView() {
        tvTitle = findView(R.id.tv_title);
        etContent = findView(R.id.et_content);
        // Passing this routes both button taps to onClick below, which matches them by view id.
        btnLeft = findView(R.id.btn_left, this);
        btnRight = findView(R.id.btn_right, this);
        llyBg = findView(R.id.lly_bg, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == btnLeft.getId()) {
            // Dismissing first means the popup closes even when no listener was set.
            dismiss();
            if (onClickLeftListener != null)
                onClickLeftListener.onClick(v);
        } if (id == btnRight.getId()) {
            dismiss();
            if (onClickRightListener != null)
                onClickRightListener.onClick(v);
        }
    }

    public void setTitle(String title) {
        // An empty or null title removes the title view with GONE rather than blanking it.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }


    public EditText getEtContent() {
        return etContent;
    }

    public void setOnClickLeftListener(View.OnClickListener onClickLeftListener) {
        setOnClickLeftListener(null, onClickLeftListener);
    }

    /**
     * Null or empty text keeps the label from the layout. The listener is replaced either way, and
     * null leaves the button only closing the popup.
     */
    public void setOnClickLeftListener(String text, View.OnClickListener onClickLeftListener) {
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
}
