/*
 * Popup that shows one text message over the window. It has no click handling and no fades beyond
 * what BasePopup offers.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvivel.common.R;

public class TextLoadingPopupWindow extends BasePopup {

    private TextView tvToast;
    private boolean isShow = false;
    private boolean isDismiss = false;

    public TextLoadingPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_text_loading;
    }

    @Override
    protected void initView() {
        tvToast = findView(R.id.tv_toast);
    }

    @Override
    public void onClick(View v) {

    }

    public void setText(String text){
        // Empty or null text keeps the text already in tvToast, so a shown popup never blanks.
        if(!TextUtils.isEmpty(text)){
            tvToast.setText(text);
        }
    }
}
