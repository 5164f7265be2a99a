/*
 * Builds and shows the bottom menu behind the title bar's more button. Each item is registered
 * with its own click handler. Two items open a DirectionActivity page with a title and URL taken
 * from ApiConfig. One opens membership purchase and is added only for non-members. One shows a
 * popup offering to join a QQ group, and one collects a format request and submits it through
 * FeedbackHttp.
 */
package com.syvivel.masterofformat.core.utils;

import android.app.Activity;

import com.syvivel.common.base.popup.EditorPopupWindow;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.masterofformat.core.config.ApiConfig;
import com.syvivel.masterofformat.core.http.FeedbackHttp;
import com.syvivel.masterofformat.module.index.helper.JoinQQGroupHelper;
import com.syvivel.masterofformat.module.other.direction.DirectionActivity;
import com.syvivel.masterofformat.module.other.member.MemberActivity;

public class TitleMoreUtils {

    /**
     * 更多设置
     */
    public static void showMore(Activity activity) {
        // 主菜单
        MenuBottomPopup menuPopup = new MenuBottomPopup(activity);
        // 支持格式说明
        menuPopup.addMenu(ApiConfig.SYSM.getTitle(), v -> {
            DirectionActivity.startThisActivity(activity, ApiConfig.SYSM.getTitle(), ApiConfig.SYSM.getUrl());
        });

        // 常见问题
        menuPopup.addMenu(ApiConfig.CJWT.getTitle(), v -> {
            DirectionActivity.startThisActivity(activity, ApiConfig.CJWT.getTitle(), ApiConfig.CJWT.getUrl());
        });

        // Membership is read once, while the menu is built, so a status change while the menu is
        // open does not add or remove this item.
        if (!UserCache.isMember()) {
            // 购买会员
            menuPopup.addMenu("购买会员", v -> {
                // 跳转到会员购买界面
                MemberActivity.startThisActivity(activity);
            });
        }

        // 加群咨询
        menuPopup.addMenu("加群咨询", v -> {
            // 提示加群信息
            ToastPopup toastPopup = new ToastPopup(activity);
            toastPopup.setContent("加群联系我们", "我们官方QQ群群号为“123456789”，您也可以点击下方按钮立即加入。");
            toastPopup.show();
            // The right button is wired after show(); joining happens only when the user taps it,
            // through JoinQQGroupHelper.
            toastPopup.setOnClickRightListener("立即加入", v2 -> {
                // 加群
                JoinQQGroupHelper joinQQGroupHelper = new JoinQQGroupHelper();
                joinQQGroupHelper.joinGroup(activity);
            });
        });

        // 申请支持更多格式
        menuPopup.addMenu("申请支持更多格式", v -> {
            // 弹出编辑窗口，让用户输入
            EditorPopupWindow window = new EditorPopupWindow(activity);
            window.setTitle("请输入要支持的格式");
            window.setOnClickRightListener(v1 -> {
                // 验证输入的信息是否有效
                String content = window.getEtContent().getText().toString();
                // Empty input only shows a toast and returns, so nothing is submitted.
                if (StrUtils.isEmpty(content)) {
                    ToastUtils.showToast(activity, "请输入您要支持的格式");
                    return;
                }

                // 提交
                FeedbackHttp feedbackHttp = new FeedbackHttp();
                // The success toast appears only from FeedbackHttp's result callback; the editor
                // is not dismissed here.
                feedbackHttp.upload(content, "格式支持申请", result -> {
                    ToastUtils.showToast(activity, "提交成功，条件允许的情况下我们将尽快为您支持相关格式");
                });
            });
            window.show();
        });

        menuPopup.show();
    }
}
