package com.syvivel.masterofformat.module.index.view;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvivel.common.base.ui.BaseActivity;
import com.syvivel.common.utils.storage.StoragePermission1Utils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppView;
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
        RelativeLayout rlyMember = findView(R.id.rly_member);
        MemberView memberView = new MemberView(getActivity());
        // The member view's layout is added as a child of the rly_member container.
        rlyMember.addView(memberView.getView());

        // 授权
        findView(R.id.tv_permission, v -> StoragePermission1Utils.open((BaseActivity) getActivity()));
    }

    @Override
    protected void onCreateView() {

    }

    @Override
    public void onClick(View v) {

    }

}
