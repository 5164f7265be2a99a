/*
 * Wraps the server's user and membership endpoints. Each method builds HttpParams, resolves its
 * path through ApiConfig.getApi and passes the caller's OnXyTListener to XyHttpUtils. Only
 * updateGeshiMemberState handles the reply itself: it writes the fresh user into UserCache, which
 * then notifies UserDataHelper's observers. getOrder and deleteUser take the phone number from the
 * cached user, so they need a signed-in user.
 */
package com.syvivel.masterofformat.core.http;

import com.syvivel.common.utils.ALog;
import com.syvivel.masterofformat.core.cache.user.UserCache;
import com.syvivel.masterofformat.core.config.ApiConfig;
import com.syvivel.masterofformat.core.http.entity.MemberPriceEntity;
import com.syvivel.masterofformat.core.http.entity.MusicEditorUserEntity;
import com.syvivel.masterofformat.core.http.entity.OrderEntity;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyTListener;

/**
 * 用户、会员接口
 */
public class UserHttp {

    /**
     * 发送登录验证码，data 为 "true" 时已发送
     */
    public void sendSms(String phone, OnXyTListener<String> listener) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("phone", phone);
        XyHttpUtils.post(ApiConfig.getApi(ApiConfig.SEND_SMS)).params(httpParams).execute(listener);
    }

    /**
     * 验证码登录
     */
    public void login(String phone, String code, OnXyTListener<MusicEditorUserEntity> listener) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("phone", phone);
        httpParams.put("code", code);
        XyHttpUtils.post(ApiConfig.getApi(ApiConfig.LOGIN)).params(httpParams).execute(listener);
    }

    /**
     * 会员价格
     */
    public void getPrice(OnXyTListener<MemberPriceEntity[]> listener) {
        XyHttpUtils.get(ApiConfig.getApi(ApiConfig.MEMBER_PRICE)).noCache().execute(listener);
    }

    /**
     * 下单
     *
     * @param type     1-半年 3-一年
     * @param couponId 优惠券，可为空
     */
    public void getOrder(int type, String couponId, OnXyTListener<OrderEntity> listener) {
        HttpParams httpParams = new HttpParams();
        // The phone comes from the cached user rather than from an argument, so the order belongs
        // to whoever is signed in.
        httpParams.put("phone", UserCache.getUser().getUserPhone());
        // The type is sent as text; for example, 3 becomes "3".
        httpParams.put("type", String.valueOf(type));
        // A null coupon leaves the field out of the request entirely instead of sending an empty
        // value.
        if (couponId != null) {
            httpParams.put("couponId", couponId);
        }
        XyHttpUtils.post(ApiConfig.getApi(ApiConfig.MEMBER_ORDER)).params(httpParams).execute(listener);
    }

    /**
     * 从服务器更新会员状态，结果存入 UserCache 并通知观察者
     */
    public void updateGeshiMemberState() {
        MusicEditorUserEntity user = UserCache.getUser();
        // A signed-out user has nothing to refresh, so no request is sent.
        if (user == null) { return; }
        HttpParams httpParams = new HttpParams();
        httpParams.put("phone", user.getUserPhone());
        XyHttpUtils.post(ApiConfig.getApi(ApiConfig.MEMBER_STATE)).params(httpParams).execute(new OnXyTListener<MusicEditorUserEntity>(MusicEditorUserEntity.class) {
            @Override
            protected void onSuccess(MusicEditorUserEntity value) {
                // updateUser ignores a null body, so an empty reply cannot sign the user out.
                UserCache.updateUser(value);
            }

            @Override
            protected void onError(String message, Exception e) {
                // A failure is only logged, and the cached member state stays as it was.
                ALog.e("会员状态更新失败：{}", message);
            }
        });
    }

    /**
     * 发送注销验证码
     */
    public void sendDeleteSms(String phone, OnXyTListener<String> listener) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("phone", phone);
        XyHttpUtils.post(ApiConfig.getApi(ApiConfig.SEND_DELETE_SMS)).params(httpParams).execute(listener);
    }

    /**
     * 注销当前用户，data 为 "true" 时已注销
     */
    public void deleteUser(String code, OnXyTListener<String> listener) {
        HttpParams httpParams = new HttpParams();
        // As in getOrder, the account is taken from the cached user; the caller supplies only the
        // code sent by sendDeleteSms.
        httpParams.put("phone", UserCache.getUser().getUserPhone());
        httpParams.put("code", code);
        XyHttpUtils.post(ApiConfig.getApi(ApiConfig.DELETE_USER)).params(httpParams).execute(listener);
    }
}
