/*
 * Shows a quit confirmation popup that fades in when shown and fades out when dismissed. The quit
 * button closes it at once and finishes the hosting activity. The close icon and any other
 * dismiss() call wait for the fade-out before the base class removes the popup.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;
import com.syvivel.masterofformat.R;

public class QuitAppPopupWindow extends BasePopup {

    private RelativeLayout rlyAd;

    public QuitAppPopupWindow(Activity mActivity) {
        super(mActivity);
    }

    @Override
    protected void initView() {
        rlyAd = findView(R.id.rly_ad);

        findView(R.id.tv_quit, this);
        findView(R.id.iv_close, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quit:
                // Base dismiss skips the fade, so the popup is removed right away instead of in a
                // callback that would run after the activity has started finishing.
                super.dismiss();
                getActivity().finish();
                break;
            case R.id.iv_close:
                dismiss();
                break;

        }
    }

    @Override
    public void show() {
        super.show();
        // The fade starts only after super.show(), once the view is shown, and runs alpha from 0
        // to 1.
        new AnimatorUtils().startFadeInFadeOut(getView(),0f, 1f);
    }

    @Override
    public void dismiss() {
        new AnimatorUtils().startFadeInFadeOut(getView(),1f, 0f, new OnBooleanListener() {
            @Override
            public void callback(boolean tag) {
                // The base dismiss runs once the fade-out reports back, whatever boolean the
                // callback gets.
                QuitAppPopupWindow.super.dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_quit_app;
    }
}
