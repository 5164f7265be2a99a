/*
 * Privacy consent popup whose two links open DirectionActivity with the title and URL from
 * ApiConfig.YINSI and ApiConfig.YONGHU. The close button finishes the host activity, and the agree
 * button forwards to the listener from setOnClickListener. Neither button dismisses the popup
 * itself.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.config.ApiConfig;
import com.syvivel.masterofformat.module.other.direction.DirectionActivity;

/**
 * 隐私协议弹窗
 */
public class PrivacyPopupWindow extends BasePopup {
    private View.OnClickListener onClickListener;

    @Override
    protected void initView() {
        findView(R.id.tv_see, view -> DirectionActivity.startThisActivity(getActivity(),ApiConfig.YINSI.getTitle(),ApiConfig.YINSI.getUrl()));
        findView(R.id.tv_yonghu, view -> DirectionActivity.startThisActivity(getActivity(),ApiConfig.YONGHU.getTitle(),ApiConfig.YONGHU.getUrl()));
        findView(R.id.tv_close, view -> {
            getActivity().finish();
        });
        // The lambda reads onClickListener when tapped, so a listener set after construction is
        // still used; with none set, agree does nothing.
        findView(R.id.tv_agree, view -> {
            if (onClickListener != null) {
                onClickListener.onClick(view);
            }
        });
    }

    public PrivacyPopupWindow(Activity activity) {
        super(activity);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_privacy;
    }

    /**
     * Empty because every button gets its own lambda in initView.
     */
    @Override
    public void onClick(View view) {

    }
}
