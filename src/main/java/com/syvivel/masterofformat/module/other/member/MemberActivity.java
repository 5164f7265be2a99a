/*
 * Shows the member-purchase screen. It sets the title and back button and embeds a MemberView,
 * built for this activity, into the layout's container; the purchase logic lives in that view.
 */
package com.syvivel.masterofformat.module.other.member;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;

/**
 * 购买会员
 *
 * @Package: com.syvivel.masterofformat.module.other.member
 */
public class MemberActivity extends BaseAppActivity {

    /**
     * Starts the screen from the given activity with an explicit intent carrying no extras.
     */
    public static void startThisActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MemberActivity.class));
    }

    @Override
    protected void initView() {
        RelativeLayout relativeLayout = findView(R.id.rly_member);
        final MemberView memberView = new MemberView(getActivity());
        // The flag is set before the view is added to the container.
        memberView.setDismissUseNum(true);
        relativeLayout.addView(memberView.getView());
    }

    @Override
    protected void onCreateActivity() {
        initTitle("购买会员");
        setTitleBack();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member;
    }
}
