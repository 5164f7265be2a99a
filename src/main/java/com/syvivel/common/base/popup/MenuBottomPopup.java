/*
 * Bottom action menu whose items are added at run time with addMenu. Each item adds to the height
 * the menu panel animates over. show opens the popup, then moves the panel and fades tvBg in;
 * dismiss reverses both and closes the window only when the move ends. Tapping cancel, tvBg or an
 * item that has a listener dismisses it.
 */
package com.syvivel.common.base.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.common.R;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;
import com.syvivel.common.utils.DensityUtils;

public class MenuBottomPopup extends BasePopup {

    private LinearLayout llyMenu;
    private LinearLayout llyAddMenu;
    private TextView tvCancel;
    private TextView tvBg;

    /**
     * Panel height in dp: 82 for the fixed part plus 56 per added item, so two items give 194.
     */
    private int dpHeight = 82;
    private boolean isClose;
    /**
     * Assigned after the super constructor returns, so initView must not use it; it is still null
     * there.
     */
    private AnimatorUtils animatorUtils;

    public MenuBottomPopup(Activity activity) {
        super(activity);
        animatorUtils = new AnimatorUtils();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_menu_bottom;
    }

    @Override
    protected void initView() {
        llyMenu = findView(R.id.lly_menu);
        llyAddMenu = findView(R.id.lly_add_menu);

        // Both register this, so their taps reach onClick, which dismisses for either id.
        tvCancel = findView(R.id.tv_cancel, this);
        tvBg = findView(R.id.tv_bg, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvCancel.getId()) {
            dismiss();
        }

        if (v.getId() == tvBg.getId()) {
            dismiss();
        }

    }

    /**
     * 添加菜单项
     *
     * @param buttonName    菜单名
     * @param clickListener 点击事件
     */
    public void addMenu(String buttonName, View.OnClickListener clickListener) {
        dpHeight += 56;
        MenuModel menuModel = new MenuModel();
        menuModel.setButtonName(buttonName);
        menuModel.setOnClickListener(clickListener);
        // Items go into llyAddMenu in call order. Add them before show, because the animated
        // height is read when show runs.
        llyAddMenu.addView(getView(menuModel));
    }

    private View getView(MenuModel menuModel) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_menu_bottom_item, null);
        TextView item = view.findViewById(R.id.tv_item);
        // An item without a listener still shows its name but gets no click handling.
        if (menuModel != null) {
            item.setText("" + menuModel.getButtonName());
            if (menuModel.getOnClickListener() != null) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu starts closing before the item's action runs; the action does
                        // not wait for the animation to end.
                        dismiss();
                        menuModel.getOnClickListener().onClick(v);
                    }
                });
            }
        }
        return view;
    }

    @Override
    public void show() {
        super.show();
        animatorUtils.startMove(llyMenu, 0, DensityUtils.dip2px(dpHeight));
        animatorUtils.startFadeInFadeOut(tvBg, 0, 1);
    }

    @Override
    public void dismiss() {
        // isClose drops repeat calls until the closing move finishes and its callback resets the
        // flag.
        if (isClose) return;
        isClose = true;
        animatorUtils.startFadeInFadeOut(tvBg, 1, 0);
        animatorUtils.startMove(llyMenu, DensityUtils.dip2px(dpHeight),0, new OnBooleanListener() {
            @Override
            public void callback(boolean result) {
                MenuBottomPopup.super.dismiss();
                isClose = false;
            }
        });
    }

    public class MenuModel {
        private String ButtonName;
        private View.OnClickListener onClickListener;

        public String getButtonName() {
            return ButtonName;
        }

        public void setButtonName(String buttonName) {
            ButtonName = buttonName;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
