/*
 * The "my" tab page: it places a MemberView inside the rly_member container and wires text rows to
 * open the storage permission screen, the music and video format settings, and the about and
 * support screens. Each row's click is a lambda passed to findView, so onClick is left empty.
 */
package com.syvivel.masterofformat.module.index.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.utils.storage.StoragePermissionUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppView;
import com.syvivel.masterofformat.module.other.feedback.AboutMeActivity;
import com.syvivel.masterofformat.module.other.feedback.SupportMeActivity;
import com.syvivel.masterofformat.module.other.format.MusicFormatSettingActivity;
import com.syvivel.masterofformat.module.other.format.VideoFormatSettingActivity;
import com.syvivel.masterofformat.module.other.member.MemberView;

/**
 * 我的页面
 */
public class IndexMyView extends BaseAppView {

    public IndexMyView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_index_my;
    }

    @Override
    protected void initView() {
        // The member view is built here and its root view is added to rly_member, so it is part of
        // this page's layout from initView on.
        RelativeLayout rlyMember = findView(R.id.rly_member);
        MemberView memberView = new MemberView(getActivity());
        rlyMember.addView(memberView.getView());

        // 授权
        findView(R.id.tv_permission, v -> StoragePermissionUtils.open((BaseActivity) getActivity()));
        // 格式管理、关于、支持
        findView(R.id.tv_music_format, v -> getActivity().startActivity(new Intent(getActivity(), MusicFormatSettingActivity.class)));
        // The format settings screens are opened with plain Intents, while about and support use
        // their activities' start helpers.
        findView(R.id.tv_video_format, v -> getActivity().startActivity(new Intent(getActivity(), VideoFormatSettingActivity.class)));
        findView(R.id.tv_about, v -> AboutMeActivity.startThisActivity(getActivity()));
        findView(R.id.tv_support, v -> SupportMeActivity.startThisActivity(getActivity()));
    }

    @Override
    protected void onCreateView() {

    }

    @Override
    public void onClick(View v) {

    }

}
