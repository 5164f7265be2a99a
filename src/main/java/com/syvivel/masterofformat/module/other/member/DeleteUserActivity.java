/*
 * Lets a logged-in user delete their account. On create it reads the cached user, closes with a
 * toast if there is none, and shows that user's phone number. The send button asks the server to
 * text a code to that number and starts a 60-second countdown. The delete button asks for
 * confirmation before sending the typed code. The field sendSmsState gates both the send button
 * and the countdown chain, and a server reply counts as success only when its body is exactly the
 * string "true".
 */
package com.syvivel.masterofformat.module.other.member;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvivel.common.base.popup.ToastPopup;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ColorUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppActivity;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.masterofformat.core.http.UserHttp;
import com.syvivel.masterofformat.core.http.entity.MusicEditorUserEntity;
import com.syvivel.xyhttp.impl.OnXyTListener;

/**
 * 注销
 * @Package: com.syvivel.masterofformat.module.other.member
 */
public class DeleteUserActivity extends BaseAppActivity implements View.OnClickListener {
    private EditText etCode;
    private TextView tvPhone, tvSendSms, tvDelete;
    //发送验证码的状态 0:正常 1：发送为重发发状态
    private int sendSmsState = 0;
    @Override
    protected void initView() {
        etCode = findView(R.id.et_code);
        tvPhone = findView(R.id.tv_phone);
        // The two views registered with this activity as listener are the ones onClick dispatches
        // on by id.
        tvSendSms = findView(R.id.tv_send_sms, this);
        tvDelete = findView(R.id.tv_delete, this);
    }

    @Override
    protected void onCreateActivity() {
        initTitle("注销用户");
        setTitleBack();
        // A null cached user means no one is logged in, so the screen closes before the phone
        // field is filled; sendSms would otherwise reject the empty number.
        MusicEditorUserEntity musicEditorUserEntity = UserCache.getUser();
        if (musicEditorUserEntity == null) {
            ToastUtils.showToast(getActivity(), "请先登录");
            finish();
            return;
        }
        tvPhone.setText(musicEditorUserEntity.getUserPhone());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_user;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_delete) {
            ToastPopup toastPopupWindow = new ToastPopup(getActivity());
            toastPopupWindow.setContent("账号注销之后不可恢复，是否确认删除？");
            // The delete request runs only from the popup's right button, and the popup is
            // dismissed first so it is not left over the loading indicator.
            toastPopupWindow.setOnClickRightListener("确认注销", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toastPopupWindow.dismiss();
                    delete();
                }
            });
            toastPopupWindow.showForAlpha();
        } else if (id == R.id.tv_send_sms) {
            // While a countdown runs, sendSmsState is 1 and taps on the send button are ignored.
            if (sendSmsState == 0) {
                sendSms();
            }
        }
    }

    public void sendSms() {
        // The number comes from the displayed field, which was filled from the cached user.
        String phone = tvPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), "手机号不能为空");
            return;
        }
        // Only the length is checked, so any 11-character text passes, such as 11 digits.
        if (phone.length() != 11) {
            ToastUtils.showToast(getContext(), "手机号位数不匹配");
            return;
        }
        showTextLoading("正在发送验证码");
        UserHttp userHttp = new UserHttp();
        userHttp.sendDeleteSms(phone, new OnXyTListener<String>(String.class) {

            @Override
            protected void onSuccess(String data) {
                ALog.e("结果："+data);
                dismissTextLoading();
                // Any other body only dismisses the loading indicator. The state stays 0, so the
                // user can tap send again.
                if (data != null && data.equals("true")) {
                    sendSmsState = 1;
                    ToastUtils.showToast(getContext(), "验证码已发送");
                    updateSmsState(60);
                }
            }

            @Override
            protected void onError(String des, Exception e) {
                dismissTextLoading();
                ToastUtils.showToast(getContext(), "验证码发送失败");
            }
        });
    }
    /**
     * Each call draws one tick and schedules the next with time - 1 one second later. Starting
     * from 60, the label runs from 重发(60s) to 重发(1s). The call with 0 then resets the label and
     * sets the state back to 0.
     */
    private void updateSmsState(final int time) {
        if (sendSmsState == 0 || time <= 0) {
            sendSmsState = 0;
            tvSendSms.setTextColor(ColorUtils.getColor(R.color.app_title_color));
            tvSendSms.setText("获取验证码");
        } else {
            tvSendSms.setText("重发(" + time + "s)");
            tvSendSms.setTextColor(ColorUtils.getColor(R.color.gray_8888));
            // Each tick posts a new runnable; onDestroy sets the state to 0, so the chain ends at
            // the next tick after the screen closes.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsState(time - 1);
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        sendSmsState = 0; // 停止倒计时
        super.onDestroy();
    }

    private void delete() {
        // An empty code stops the request before any network call, even after the user confirmed
        // the popup.
        if (StrUtils.isEmpty(etCode.getText().toString())) {
            ToastUtils.showToast(getActivity(), "请输入验证码");
            return;
        }
        showTextLoading("正在注销……");
        UserHttp userHttp = new UserHttp();
        userHttp.deleteUser(etCode.getText().toString(), new OnXyTListener<String>(String.class) {
            @Override
            protected void onSuccess(String data) {
                ALog.e("结果："+data);
                dismissTextLoading();
                // Only an exact "true" body counts as deleted, and every other reply shows the
                // same failure toast as a network error.
                if (data != null && data.equals("true")) {
                    ToastUtils.showToast(getActivity(), "注销成功");
                    // The cached user is cleared before the screen closes, so code that reads
                    // UserCache afterwards sees no logged-in user.
                    UserCache.setUser(null);
                    finish();
                } else {
                    ToastUtils.showToast(getActivity(), "未知错误，注销失败，请联系管理员删除。");
                }
            }

            @Override
            protected void onError(String des, Exception e) {
                dismissTextLoading();
                ToastUtils.showToast(getActivity(), "未知错误，注销失败，请联系管理员删除。");
            }
        });
    }
}
