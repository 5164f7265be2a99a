/*
 * Offers a choice between video search and music search. Picking one opens the matching search
 * popup with its alpha animation, then dismisses this popup. A tap on the background only
 * dismisses it.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.view.View;

import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.masterofformat.R;

/**
 * 搜索类型弹窗
 */
public class SearchTypePopupWindow extends BasePopup {

    /**
     * 搜索类型弹窗
     */
    public SearchTypePopupWindow(Activity mActivity) {
        super(mActivity);
    }

    @Override
    protected void initView() {
        findView(R.id.lly_video, this);
        findView(R.id.lly_music, this);

        // The background layer also takes clicks, so tapping outside the options closes the popup
        // without a choice.
        findView(R.id.rly_bg, this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rly_bg:
                dismiss();
                break;

            case R.id.lly_video:
                //视频
                SearchVideoPopupWindow video = new SearchVideoPopupWindow(getActivity());
                video.showForAlpha();
                dismiss();
                break;
            case R.id.lly_music:
                //音频
                SearchMusicPopupWindow music = new SearchMusicPopupWindow(getActivity());
                music.showForAlpha();
                dismiss();
                break;

        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_search_type;
    }
}
