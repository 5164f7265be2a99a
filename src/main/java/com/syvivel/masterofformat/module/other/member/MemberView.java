/*
 * Drives a membership screen where a user logs in with a phone number and SMS code, picks a
 * six-month or yearly plan and pays through WeChat, and sees either the membership term or a
 * free-use count with ways to earn more uses. onCreateView registers a UserDataHelper observer
 * that re-renders the login state, starts the price request and creates the WeChat API. Clicks
 * arrive in onClick, which routes them to login, sendSms, pay, switchPrice or the extra-use
 * actions. These share the cached price array, the SMS countdown state and the use-count
 * visibility flag. onDestroy removes the observer, stops the countdown and unregisters the WeChat
 * API.
 */
package com.syvivel.masterofformat.module.other.member;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.syvivel.common.base.popup.MenuBottomPopup;
import com.syvivel.common.base.popup.TextLoadingPopupWindow;
import com.syvivel.common.utils.ALog;
import com.syvivel.common.utils.ColorUtils;
import com.syvivel.common.utils.DateUtil;
import com.syvivel.common.utils.DoubleUtils;
import com.syvivel.common.utils.KeyboardUtils;
import com.syvivel.common.utils.StrUtils;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.common.utils.xy.XyObjUtils;
import com.syvivel.masterofformat.R;
import com.syvivel.masterofformat.common.base.BaseAppView;
import com.syvivel.masterofformat.core.ad.AdUtils;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.masterofformat.core.cache.user.UserDataHelper;
import com.syvivel.masterofformat.core.config.ApiConfig;
import com.syvivel.masterofformat.core.http.OpenAppHttp;
import com.syvivel.masterofformat.core.http.UserHttp;
import com.syvivel.masterofformat.core.http.entity.MemberPriceEntity;
import com.syvivel.masterofformat.core.http.entity.MusicEditorUserEntity;
import com.syvivel.masterofformat.core.http.entity.OrderEntity;
import com.syvivel.masterofformat.module.other.direction.DirectionActivity;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyTListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Objects;

/**
 * Supplies its own layout, view binding and click handling to BaseAppView, and reads and writes
 * the logged-in user through UserCache.
 */
public class MemberView extends BaseAppView {

    /**
     * sendSms treats the request as successful only when the response equals this exact string,
     * compared case-sensitively with Objects.equals.
     */
    private static final String RESPONSE_TRUE = "true";

    private TextView tvPrice;
    private TextView tvPhone;
    private EditText etPhone;
    private EditText etCode;
    private CheckBox cb6Months; // 6个月选择框
    private CheckBox cbYear; // 年选择框
    private LinearLayout llyNotLogin; // 未登录视图
    private LinearLayout llyIsLogin; // 已登录视图
    private TextLoadingPopupWindow textLoadingPopupWindow;
    private IWXAPI msgApi;
    private ImageView ivMenu;
    private TextView tvSendSms; // 发送验证码<br>重发(xs)
    /**
     * Only state 0 lets a tap on tv_send_sms send a code. Setting it back to 0 makes the next
     * scheduled countdown tick reset the label and stop rescheduling.
     */
    private int sendSmsState = 0; // 验证码状态，0为初始，1为发送后的且未到60秒
    /**
     * switchPrice reads index 0 as the six-month price and index 1 as the yearly price. The field
     * stays null until updatePrice succeeds, and pay refuses to order while it is null.
     */
    private MemberPriceEntity[] priceEntity;
    private CheckBox cbPolicy;
    private CardView cvPayMember; // 购买会员视图
    private TextView tvUseNum; // 使用次数
    private CardView cvUse; // 使用次数卡片
    /**
     * When true, showUseNum keeps the use-count card hidden, even for users without an active
     * membership.
     */
    private boolean dismissUseNum = false; // 不展示使用次数

    private CardView cvLikeAddNum; // 点赞增加次数
    private CardView cvVideoAddNum; // 视频增加次数
    private TextView tvTime;
    /**
     * Kept in a field so that onDestroy can remove the same instance that onCreateView registered.
     */
    private UserDataHelper.UserObserver userObserver;

    public MemberView(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_member;
    }

    @Override
    protected void initView() {
        findView(R.id.tv_yonghu, this);
        etPhone = findView(R.id.et_phone);
        etCode = findView(R.id.et_code);
        tvTime = findView(R.id.tv_time);

        findView(R.id.tv_login, this);
        findView(R.id.tv_pay, this);

        cb6Months = findView(R.id.cb_6_months, this);
        cbYear = findView(R.id.cb_year, this);
        tvPrice = findView(R.id.tv_price, this);

        llyNotLogin = findView(R.id.lly_not_login);
        llyIsLogin = findView(R.id.lly_is_login);
        tvPhone = findView(R.id.tv_phone);
        ivMenu = findView(R.id.iv_menu, this);
        tvSendSms = findView(R.id.tv_send_sms, this);
        findView(R.id.tv_yonghu, this);
        cbPolicy = findView(R.id.cb_policy);
        cvPayMember = findView(R.id.cv_pay_member);
        tvUseNum = findView(R.id.tv_use_num);
        cvUse = findView(R.id.cv_use);
        cvLikeAddNum = findView(R.id.cv_like_add_num, this);
        cvVideoAddNum = findView(R.id.cv_video_add_num, this);

        // The agreement row gets its own listener instead of going through onClick. It opens
        // DirectionActivity with the title and URL held in ApiConfig.
        findView(R.id.lly_member_service_agreement, v -> {
            DirectionActivity.startThisActivity(getActivity(),  ApiConfig.MEMBER_SERVICE_AGREEMENT.getTitle(), ApiConfig.MEMBER_SERVICE_AGREEMENT.getUrl());
        });
    }


    @Override
    protected void onCreateView() {
        // 添加通知
        UserDataHelper.addObserver(userObserver = new UserDataHelper.UserObserver() {
            @Override
            protected void update(MusicEditorUserEntity user) {
                updateLoginView();
            }
        });
        // The price request is asynchronous. When it succeeds, it stores the prices and selects
        // the yearly plan.
        updatePrice();
        // 更新会员时间
        new UserHttp().updateGeshiMemberState();

        // The API is created and registered only once per view, before payToWechat can call
        // sendReq on it.
        if (XyObjUtils.isEmpty(msgApi)) {
            // 微信支付配置
            msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
            msgApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    @Override
    public void onMainEvent(int eventId, Object eventData) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two plan checkboxes act as a radio pair because switchPrice clears both before
            // checking one.
            case R.id.cb_6_months:
                switchPrice(0);
                break;
            case R.id.cb_year:
                switchPrice(1);
                break;
            case R.id.cv_like_add_num:
                // 点赞增加次数
                new OpenAppHttp().openApp(getActivity(), "com.syvivel.masterofformat");
                // The like bonus is added locally right after the open request, without waiting
                // for any result. updateLoginView then re-reads the count and hides the like card
                // if UserCache.isLike() now reports true.
                UserCache.addUseNumByLike();
                updateLoginView();
                break;
            case R.id.cv_video_add_num:
                // 1.展示视频广告
                AdUtils.showVideo(getActivity(), new AdUtils.AdShowCallback() {
                    @Override
                    public void state(boolean isSuccess) {
                        // The view refreshes whether or not the ad succeeded, so any change in the
                        // use count or ad availability shows up.
                        updateLoginView();
                    }
                });
                break;
            case R.id.iv_menu:
                // 菜单
                MenuBottomPopup menuBottomPopup = new MenuBottomPopup(getActivity());
                menuBottomPopup.addMenu("退出登录", v1 -> {
                    // Logging out clears the cached user, so the refresh switches to the
                    // not-logged-in layout.
                    UserCache.setUser(null);
                    updateLoginView();
                });
                menuBottomPopup.addMenu("注销账号", v1 -> {
                    getActivity().startActivity(new Intent(getActivity(), DeleteUserActivity.class));
                });
                menuBottomPopup.showForAlpha();
                break;
            case R.id.tv_login:
                // Login proceeds only after the policy checkbox is ticked. The keyboard is hidden
                // before the request starts.
                if (!cbPolicy.isChecked()) {
                    ToastUtils.showToast(getActivity(), "请先同意用户协议");
                    return;
                }
                KeyboardUtils.HideKeyboard(v);
                login();
                break;
            case R.id.tv_pay:
                pay();
                break;
            case R.id.tv_send_sms:
                // Taps are ignored while the 60-second countdown runs.
                if (sendSmsState == 0) {
                    sendSms();
                }
                break;
            case R.id.tv_yonghu:
                DirectionActivity.startThisActivity(getActivity(),  ApiConfig.YONGHU.getTitle(), ApiConfig.YONGHU.getUrl());
                break;
            default:
                break;
        }
    }

    /**
     * 更新登录视图
     */
    private void updateLoginView() {
        // The use-count card starts hidden. Only showUseNum can reveal it, and that happens for
        // logged-out users and for logged-in users whose membership is missing or expired.
        cvUse.setVisibility(View.GONE);
        tvUseNum.setText(String.valueOf(UserCache.getUseNum()));
        if (UserCache.isLike()) {
            cvLikeAddNum.setVisibility(View.GONE);
        } else {
            cvLikeAddNum.setVisibility(View.VISIBLE);
        }
        if (AdUtils.isShow()) {
            cvVideoAddNum.setVisibility(View.VISIBLE);
        } else {
            cvVideoAddNum.setVisibility(View.GONE);
        }
        // The purchase card is shown by default and hidden only for permanent members further
        // down.
        cvPayMember.setVisibility(View.VISIBLE);
        MusicEditorUserEntity user = UserCache.getUser();
        if (Objects.isNull(user)) {
            // 未登录
            ALog.e("Objects没登录");
            llyNotLogin.setVisibility(View.VISIBLE);
            llyIsLogin.setVisibility(View.GONE);
            showUseNum();
            return;
        }

        llyNotLogin.setVisibility(View.GONE);
        llyIsLogin.setVisibility(View.VISIBLE);
        tvPhone.setText(user.getUserPhone());

        // A term of -1 marks a permanent member. Any other term counts as active only while it is
        // greater than DateUtil.getTimeForLong(), so both values must use the same unit. An active
        // term shows its end date in yyyy年MM月dd日 format.
        if (XyObjUtils.equals(-1L, user.getGeshiMemberTerm())) {
            tvTime.setTextColor(ColorUtils.getColor(R.color.green_C1A8));
            tvTime.setText("当前为永久会员");
            cvPayMember.setVisibility(View.GONE);
        } else if (user.getGeshiMemberTerm() > DateUtil.getTimeForLong()) {
            tvTime.setTextColor(ColorUtils.getColor(R.color.green_9E49));
            tvTime.setText(StrUtils.format("会员到期时间：  {}", DateUtil.long2String(user.getGeshiMemberTerm(),"yyyy年MM月dd日")));
        } else {
            showUseNum();
            tvTime.setTextColor(ColorUtils.getColor(R.color.gray_8888));
            tvTime.setText("您还不是会员或会员已过期");
        }

    }

    /**
     * Passing true hides the card immediately. Passing false does not re-show it; the next
     * updateLoginView decides through showUseNum.
     */
    public void setDismissUseNum(boolean isDismiss) {
        this.dismissUseNum = isDismiss;
        if (isDismiss) {
            cvUse.setVisibility(View.GONE);
        }
    }

    /**
     * 展示使用次数
     */
    private void showUseNum() {
        if (dismissUseNum) {
            cvUse.setVisibility(View.GONE);
        } else {
            cvUse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换价格
     */
    private void switchPrice(int value) {
        // Both boxes are cleared first so that exactly one ends up checked. A value other than 0
        // or 1 leaves both unchecked and the price unchanged.
        cb6Months.setChecked(false);
        cbYear.setChecked(false);
        switch (value) {
            case 0:
                cb6Months.setChecked(true);
                if (priceEntity != null) {
                    // Prices arrive in cents. For example, a real price of 1990 becomes 19.9 after
                    // dividing by 100.0 and rounding to two places, so the label reads ¥19.9.
                    // Before prices load, only the checkbox changes.
                    tvPrice.setText(StrUtils.format("¥{}", DoubleUtils.round(priceEntity[0].getRealPrice() / 100.0, 2)));
                }
                break;
            case 1:
                cbYear.setChecked(true);
                if (priceEntity != null) {
                    tvPrice.setText(StrUtils.format("¥{}", DoubleUtils.round(priceEntity[1].getRealPrice() / 100.0,  2)));
                }
                break;
        }
    }

    /**
     * 展示文字loading
     *
     * @param text 显示文字
     */
    private void showTextLoading(String text) {
        // The popup is created on first use and reused afterwards, with only its text replaced.
        if (XyObjUtils.isEmpty(textLoadingPopupWindow)) {
            textLoadingPopupWindow = new TextLoadingPopupWindow(getActivity());
        }
        textLoadingPopupWindow.setText(text);
        textLoadingPopupWindow.show();
    }

    /**
     * 隐藏文字loading
     */
    private void dismissTextLoading() {
        if (XyObjUtils.isNotEmpty(textLoadingPopupWindow)) {
            textLoadingPopupWindow.dismiss();
        }
    }

    /**
     * 发送验证码
     */
    public void sendSms() {
        // Only emptiness is checked here. The format of the number is left to the server.
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getActivity(), "手机号不能为空");
            return;
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("phone", phone);
        showTextLoading("正在发送验证码");
        // The loading popup shown before the request is dismissed in both callbacks.
        new UserHttp().sendSms(phone, new OnXyTListener<String>(String.class) {
            @Override
            protected void onSuccess(String value) {
                ALog.e("结果：" + value);
                dismissTextLoading();
                {
                    // Any response other than the exact success string goes through onError, so
                    // the user sees the same failure toast.
                    if (!StrUtils.isEmpty(value) && Objects.equals(value,  RESPONSE_TRUE)) {
                        sendSmsState = 1;
                        ToastUtils.showToast(getActivity(), "验证码已发送");
                        // Starts the countdown at 60. Each tick lowers it by one second until it
                        // reaches 0.
                        updateSmsState(60);
                        return;
                    }
                    onError("未知错误", null);
                }
            }

            @Override
            protected void onError(String error, Exception e) {
                dismissTextLoading();
                ToastUtils.showToast(getActivity(), "验证码发送失败");
            }
        });
    }

    /**
     * 更新验证码频率
     */
    private void updateSmsState(int time) {
        // Runs recursively through postDelayed. For example, 60 shows 重发(60s), then one second
        // later 59, and so on; when 1 ticks to 0, the label returns to 获取验证码. A state reset to 0,
        // as onDestroy does, ends the chain at the next tick.
        if (sendSmsState == 0 || time <= 0) {
            // 初始状态或者时间耗尽
            sendSmsState = 0;
            tvSendSms.setTextColor(ColorUtils.getColor(R.color.app_title_color));
            tvSendSms.setText("获取验证码");
            return;
        }
        tvSendSms.setText(StrUtils.format("重发({}s)", time));
        tvSendSms.setTextColor(ColorUtils.getColor(R.color.gray_8888));
        getView().postDelayed(() -> updateSmsState(time - 1), 1000);
    }

    /**
     * 登录
     */
    public void login() {
        // Both fields must be non-empty before the request is made. Otherwise a toast names the
        // empty field and nothing is sent.
        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getActivity(), "手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getActivity(), "验证码不能为空");
            return;
        }
        HttpParams httpParams = new HttpParams();
        httpParams.put("phone", phone);
        httpParams.put("code", code);
        new UserHttp().login(phone, code,new OnXyTListener<MusicEditorUserEntity>(MusicEditorUserEntity.class) {
                    @Override
                    protected void onSuccess(MusicEditorUserEntity value) {
                        // A successful call with an empty body is treated the same as a failure.
                        if (value == null) {
                            ToastUtils.showToast(getActivity(), "登录失败");
                            return;
                        }
                        // The user is cached before the view refreshes, because updateLoginView
                        // reads from UserCache. The membership state is then requested again for
                        // the new login.
                        UserCache.updateUser(value);
                        updateLoginView();
                        new UserHttp().updateGeshiMemberState();
                    }

                    @Override
                    protected void onError(String error, Exception e) {
                        ToastUtils.showToast(getActivity(), "登录失败");
                    }
                });
    }

    /**
     * 更新价格
     */
    private void updatePrice() {
        // On success, the prices are stored in both UserCache and the field, and the yearly plan
        // is preselected. On failure, only a log entry is written, so priceEntity stays null and
        // pay shows the network hint.
        new UserHttp().getPrice(new OnXyTListener<MemberPriceEntity[]>(MemberPriceEntity[].class) {
            @Override
            protected void onSuccess(MemberPriceEntity[] value) {
                ALog.e("结果1：" + new Gson().toJson(value));
                UserCache.setPrice(value);
                priceEntity = value;
                switchPrice(1);
            }

            @Override
            protected void onError(String error, Exception e) {
                ALog.e("结果2：" + error);
            }
        });
    }

    /**
     * 支付
     */
    private void pay() {
        // Paying requires a logged-in user and loaded prices. Each missing precondition gets its
        // own toast.
        if (!UserCache.isLogin()) {
            ToastUtils.showToast(getActivity(), "请先登录后再购买");
            return;
        }
        if (priceEntity == null) {
            ToastUtils.showToast(getActivity(), "价格获取失败，请检查网络后重新进入本页面重试");
            return;
        }
        // The order type sent to the server is 1 for the six-month plan and 3 when the yearly box
        // is checked.
        int type = 1;
        if (cbYear.isChecked()) {
            type = 3;
        }
        showTextLoading("支付中");
        new UserHttp().getOrder(type, null, new OnXyTListener<OrderEntity>(OrderEntity.class) {
            @Override
            protected void onSuccess(OrderEntity value) {
                dismissTextLoading();
                // A null order and an order without a prepay id both end in the same 调起支付失败 toast
                // through onError.
                if (value == null) {
                    onError(null, null);
                    return;
                }
                // 唤起支付
                if (TextUtils.isEmpty(value.getPrepayid())) {
                    onError(null, null);
                    return;
                }
                payToWechat(value);
            }

            @Override
            protected void onError(String error, Exception e) {
                dismissTextLoading();
                ToastUtils.showToast(getActivity(), "调起支付失败");
            }
        });
    }

    /**
     * 支付到微信
     *
     * @param orderEntity order实体
     */
    private void payToWechat(OrderEntity orderEntity) {
        // Copies the server-issued order fields into a WeChat PayReq unchanged and sends it from a
        // new background thread through the registered msgApi.
        Runnable payRunnable = () -> {

            PayReq request = new PayReq();
            request.appId = orderEntity.getAppId();
            request.partnerId = orderEntity.getPartnerid();
            request.prepayId= orderEntity.getPrepayid();
            request.packageValue = orderEntity.getPackageVal();
            request.nonceStr= orderEntity.getNonceStr();
            request.timeStamp= orderEntity.getTimeStamp();
            request.sign= orderEntity.getSign();
            msgApi.sendReq(request);
        };
        new Thread(payRunnable).start();
    }

    @Override
    public void onDestroy() {
        // Removing the observer stops user updates from reaching this destroyed view. Resetting
        // the SMS state makes any pending countdown tick stop without rescheduling.
        UserDataHelper.removeObserver(userObserver);
        sendSmsState = 0; // 停止倒计时
        msgApi.unregisterApp();
        super.onDestroy();
    }
}
