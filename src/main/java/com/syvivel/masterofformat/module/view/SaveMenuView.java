/*
 * Builds the bottom save bar, which allows saving only for members or for users with trial uses
 * left in UserCache. initView binds the use-count label and the two member price labels, routes
 * each clickable area to onClick, and registers a user-data observer that onDestroy removes again.
 * Pressing save either shows a popup offering membership or a rating, or fires the listener set
 * through setOnSaveListener. The count is not spent there, only through the public useUseNum.
 * initSave creates the view and installs it as the only child of a given container.
 */
package com.syvivel.masterofformat.module.view;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppView;
import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.masterofformat.core.cache.user.UserDataHelper;
import com.syvivel.masterofformat.core.http.OpenAppHttp;
import com.syvivel.masterofformat.core.http.entity.MemberPriceEntity;
import com.syvivel.masterofformat.core.http.entity.MusicEditorUserEntity;
import com.syvivel.masterofformat.domain.OnCallbackListener;
import com.syvivel.masterofformat.module.other.member.MemberActivity;
import com.syvivel.xyad.pro.AdInitUtils;

public class SaveMenuView extends BaseAppView {

    private TextView tvUserNum;
    private TextView tvPriceYear;
    private TextView tvPricePermanent;
    private OnCallbackListener onCallbackListener;
    /**
     * Kept as a field so onDestroy can remove the same observer instance that initView registered.
     */
    private UserDataHelper.UserObserver userObserver;

    public SaveMenuView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_bottom_save;
    }

    @Override
    protected void initView() {
        tvUserNum = findView(R.id.tv_user_num);
        tvPriceYear = findView(R.id.tv_price_year);
        tvPricePermanent = findView(R.id.tv_price_permanent);
        MemberPriceEntity[] priceList = UserCache.getPrice();
        // Prices are filled only when the cache holds at least two entries: index 0 feeds the
        // yearly label and index 1 the permanent one. Otherwise both labels keep their layout
        // text. For example, a real price of 1990 is divided by 100.0 to 19.9 before rounding to
        // two places.
        if(XyObjUtils.isNotEmpty(priceList) && priceList.length >= 2) {
            tvPriceYear.setText(StrUtils.format("¥{}", DoubleUtils.round(Double.valueOf(priceList[0].getRealPrice()/100.0), 2)));
            tvPricePermanent.setText(StrUtils.format("¥{}", DoubleUtils.round(Double.valueOf(priceList[1].getRealPrice()/100.0), 2)));
        }
        findView(R.id.tv_save, this);
        findView(R.id.lly_point, this);
        findView(R.id.lly_member_year, this);
        findView(R.id.lly_member_permanent, this);
        CardView cvUseNum = findView(R.id.cv_use_num);
        // The usage-count card is shown only to non-members. It is re-evaluated whenever the user
        // data changes, so buying membership hides it without rebuilding the view, until onDestroy.
        UserDataHelper.addObserver(userObserver = new UserDataHelper.UserObserver() {
            @Override
            protected void update(MusicEditorUserEntity musicEditorUserEntity) {
                if(UserCache.isMember()) {
                    cvUseNum.setVisibility(View.GONE);
                }else {
                    cvUseNum.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onCreateView() {
        // Relies on initView having already bound tvUserNum, because updateUseNum writes straight
        // into it.
        updateUseNum();
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer before the base teardown, so later user-data changes no longer
        // touch this view's card.
        UserDataHelper.removeObserver(userObserver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_save:
                save();
                break;
            case R.id.lly_point:  //点击使用次数
                MenuBottomPopup menuView = new MenuBottomPopup(getActivity());
                // The rewarded-video entry appears only when ads are enabled. Its callback only
                // refreshes the label from UserCache and does not add uses itself.
                if(AdInitUtils.isShowAd()) {
                    menuView.addMenu("看视频得次数", view1 -> {
                        AdUtils.showVideo(getActivity(), bo -> {
                            //刷新次数
                            updateUseNum();
                        });
                    });
                }
                // The rating entry is offered only until the user has liked once. Choosing it
                // opens the app's store page, adds the like bonus at once, and refreshes the
                // label.
                if(!UserCache.isLike()) {
                    menuView.addMenu("给好评得次数", view1 -> {
                        //添加点赞Http
                        new OpenAppHttp().openApp(getActivity(), "com.syvivel.masterofformat");
                        //添加点赞次数
                        UserCache.addUseNumByLike();
                        updateUseNum();
                    });
                }
                // The membership entry is always added, so the menu never opens empty.
                menuView.addMenu("购买会员（无限次数）", view1 -> {
                    MemberActivity.startThisActivity(getActivity());
                });
                menuView.show();
                break;
            case R.id.lly_member_year:
            case R.id.lly_member_permanent:
                MemberActivity.startThisActivity(getActivity());
                break;
        }
    }

    /**
     * 保存
     */
    private void save() {
        // Members always pass. Non-members pass only while getUseNum() is above zero, and a count
        // of 0 or less shows the popup. Which popup text appears depends on whether the like bonus
        // has already been used.
        if(!UserCache.isMember() && UserCache.getUseNum() <= 0) {
            ToastPopup toastPopup = new ToastPopup(getActivity());
            if(UserCache.isLike()) {
                toastPopup.setContent("试用次数已用完", "您的可用次数已用完，是否前往购买会员？");
                toastPopup.setOnClickRightListener("买会员", v -> MemberActivity.startThisActivity(getActivity()));
            }else {
                toastPopup.setContent("试用次数已用完", "给我们一个五星好评可增加3次试用次数，是否前往评价？");
                toastPopup.setOnClickRightListener("去好评", v -> {
                    //添加点赞Http
                    new OpenAppHttp().openApp(getActivity(), "com.syvivel.masterofformat");
                    //添加点赞次数
                    UserCache.addUseNumByLike();
                    //刷新次数
                    updateUseNum();
                });
            }
            toastPopup.show();
        }else {
            // With no listener set, a permitted save does nothing. The use count is left unchanged
            // either way.
            if(XyObjUtils.isNotEmpty(onCallbackListener)) {
                onCallbackListener.callback();
            }
        }
    }

    /**
     * Spends one use in UserCache and refreshes the label. save() never decrements the count, so
     * this is the only spending path here.
     */
    public void useUseNum() {
        UserCache.useUserNum();
        // 刷新次数
        updateUseNum();
    }

    private void updateUseNum() {
        tvUserNum.setText(String.valueOf(UserCache.getUseNum()));
    }

    public void setOnSaveListener(OnCallbackListener onCallbackListener) {
        this.onCallbackListener = onCallbackListener;
    }

    /**
     * 保存回调：onSave 表示可以开始保存
     */
    public interface OnSaveMenuViewListener extends OnCallbackListener {
        void onSave();

        /**
         * Forwards the generic callback to onSave, so an implementation only writes onSave and can
         * still be passed wherever an OnCallbackListener is expected, such as initSave.
         */
        @Override
        default void callback() {
            onSave();
        }
    }

    public static SaveMenuView initSave(Activity activity, RelativeLayout rllBottomSave, OnCallbackListener onCallbackListener) {
        // Returns null for an empty container, so callers must check the result before using it.
        if(XyObjUtils.isEmpty(rllBottomSave)) {
            return null;
        }
        SaveMenuView saveMenuView = new SaveMenuView(activity);
        saveMenuView.setOnSaveListener(onCallbackListener);
        // Clears the container first, so repeated calls replace the bar instead of stacking
        // copies.
        rllBottomSave.removeAllViews();
        rllBottomSave.addView(saveMenuView.getView());
        return saveMenuView;
    }

}
