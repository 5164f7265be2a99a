/*
 * A popup that plays one local video file in a JzvdStd player, using Glide to load the same file
 * as the player's poster image. play sets the player up and shows the popup, tapping the
 * background dismisses it, and every dismiss first releases all Jzvd videos.
 */
package com.syvivel.masterofformat.module.index.popup;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.syvivel.common.base.popup.BasePopup;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.core.entity.VideoEntity;

import java.io.File;

/**
 * 视频播放弹窗
 */
public class VideoPlayPopupWindow extends BasePopup {

    private JzvdStd jzvdStd;
    private TextView tvBg;

    public VideoPlayPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        tvBg = findView(R.id.tv_bg, this);
        jzvdStd = findView(R.id.videoplayer);
    }

    /**
     * The entity must be non-null; its name becomes the title and its path the source.
     */
    public void play(VideoEntity entity) {
        play(entity.getName(), entity.getPath());
    }

    public void play(String title, String path) {
        // An empty or null path closes the popup instead of showing a player with nothing to play.
        if(TextUtils.isEmpty(path)) {
            dismiss();
            return;
        }
        jzvdStd.setUp(path, title, 0);
        Glide.with(getActivity()).load(Uri.fromFile(new File(path))).into(jzvdStd.posterImageView);
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bg:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        //释放所有视频
        Jzvd.releaseAllVideos();
        super.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_window_play;
    }
}
