/*
 * Loading overlay that fades its view in on show and out on dismiss, and has no controls of its
 * own. The isDismiss flag lets a show that arrives during the fade-out cancel the pending close.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;

public class LoadingPopup extends BasePopup {

    private boolean isDismiss;//是否正在渐隐关闭

    public LoadingPopup(Activity activity) {
        super(activity);
        initPopupWindow();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_loading;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {

    }

    public void initPopupWindow() {
    }

    @Override
    public void show(){
        // Cleared first, so a fade-out callback still pending sees false and leaves the window
        // open.
        isDismiss = false;
        super.show();
        // No dimming happens here, because BasePopup.show does not call backAlpha.
        new AnimatorUtils().startFadeInFadeOut(getView(),0,1);
    }

    /**
     * dismiss() only starts the fade; the window closes in the callback unless show() came in
     * between. Each call starts another fade.
     */
    @Override
    public void dismiss() {
        isDismiss = true;
        new AnimatorUtils().startFadeInFadeOut(getView(), 1f, 0f, new OnBooleanListener() {
            @Override
            public void callback(boolean result) {
                if (isDismiss)
                    LoadingPopup.super.dismiss();
            }
        });
    }
}
