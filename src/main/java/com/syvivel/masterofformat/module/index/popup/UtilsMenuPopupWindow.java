/*
 * A full-screen tool menu popup whose show and dismiss are animated: the background and title fade
 * while the menu panel slides. Tapping a tool entry starts the matching activity and then closes
 * the menu, and the close icon and close text only close it. Closing runs the reverse animation
 * first. The real popup dismiss happens only in the move animation's callback, and the isClose
 * flag stops a second close request from restarting the animation in the meantime.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.common.utils.AnimatorUtils;
import com.syvivel.common.utils.DensityUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.module.image.video2image.VideoToGifActivity;
import com.syvivel.masterofformat.module.music.MusicTransActivity;
import com.syvivel.masterofformat.module.music.VideoToMusicActivity;
import com.syvivel.masterofformat.module.video.screenshot.ScreenshotActivity;
import com.syvivel.masterofformat.module.video.upend.VideoUpendActivity;
import com.syvivel.masterofformat.module.video.video.VideoTransActivity;

/**
 * 聚合工具菜单
 */
public class UtilsMenuPopupWindow extends BasePopup {

    /**
     * One animator helper shared by show and dismiss for all three animated views.
     */
    private AnimatorUtils animatorUtils = new AnimatorUtils();
    // 菜单区域
    private LinearLayout llyMenu;
    // 背景区域
    private View vBg;
    // 标题
    private RelativeLayout rlyTitle;

    public UtilsMenuPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        findView(R.id.iv_close, this);
        findView(R.id.rly_video, this);
        findView(R.id.rly_upend, this);
        findView(R.id.rly_music, this);
        findView(R.id.rly_extract_music, this);
        findView(R.id.tv_close, this);
        findView(R.id.rly_screenshot, this);
        findView(R.id.rly_gif, this);
        findView(R.id.rly_luping, this);

        llyMenu = findView(R.id.lly_menu);
        vBg = findView(R.id.v_bg);
        rlyTitle = findView(R.id.rly_title);
    }

    @Override
    public void show() {
        super.show();
        // The base popup is shown first so the views are on screen before the fade from alpha 0 to
        // 1 and the menu slide start.
        animatorUtils.startFadeInFadeOut(vBg, 0, 1);
        animatorUtils.startFadeInFadeOut(rlyTitle, 0, 1);
        animatorUtils.startMove(llyMenu, 0, DensityUtils.px2dip(220));
    }

    /**
     * True from the start of a close animation until its callback has really dismissed the popup;
     * while it is set, further dismiss calls return at once.
     */
    private boolean isClose;
    @Override
    public void dismiss() {
        // 防止重复触发关闭
        if(isClose) return;
        isClose = true;

        animatorUtils.startFadeInFadeOut(vBg, 1, 0);
        animatorUtils.startFadeInFadeOut(rlyTitle, 1, 0);
        // Only the menu move gets a callback, so the popup is removed after the slide finishes
        // while the fades run alongside it; the callback's boolean is ignored.
        animatorUtils.startMove(llyMenu, DensityUtils.px2dip(220), 0, new OnBooleanListener() {
            @Override
            public void callback(boolean value) {
                UtilsMenuPopupWindow.super.dismiss();
                // Cleared after the real dismiss so the popup can be shown and closed again later.
                isClose = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_video:
                // Each tool entry calls the activity's start helper with null arguments and then
                // closes the menu through the animated dismiss.
                VideoTransActivity.startThisActivity(getActivity(), null, null);
                dismiss();
                break;
            case R.id.rly_screenshot:
                ScreenshotActivity.startThisActivity(getActivity(), null);
                dismiss();
                break;
            case R.id.rly_music:
                MusicTransActivity.startThisActivity(getActivity(), null, null);
                dismiss();
                break;
            case R.id.rly_upend:
                VideoUpendActivity.startThisActivity(getActivity(), null);
                dismiss();
                break;
            case R.id.rly_extract_music:
                VideoToMusicActivity.startThisActivity(getActivity(), null, null);
                dismiss();
                break;
            case R.id.rly_gif:
                VideoToGifActivity.startThisActivity(getActivity(), null);
                dismiss();
                break;
            case R.id.tv_close:
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_utils_menu;
    }
}
