/*
 * Asks the ad-check API whether an app, channel and version may show ads, and reduces the reply to
 * one boolean for the caller. The three values go as form parameters through XyHttpUtils.post, and
 * the typed listener turns the data field into a Boolean.
 */
package com.syvivel.xyhttp.service;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.masterofformat.core.config.ApiConfig;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyTListener;

/**
 * 广告审核接口
 */
public class AdHttps {

    /**
     * 询问服务器此应用、渠道、版本是否可以展示广告
     *
     * @param listener true-可以展示；请求失败时为 false
     */
    public static void cheekAd(String appName, String channel, String versionName, OnBooleanListener listener) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("appName", appName);
        httpParams.put("channel", channel);
        // The key is "version", even though the argument is the version name.
        httpParams.put("version", versionName);
        XyHttpUtils.post(ApiConfig.getApi(ApiConfig.AD_CHECK)).params(httpParams).execute(new OnXyTListener<Boolean>(Boolean.class) {
            @Override
            protected void onSuccess(Boolean value) {
                // Boolean.TRUE.equals treats a null data field as false, so a missing value never
                // unboxes into an exception.
                listener.callback(Boolean.TRUE.equals(value));
            }

            @Override
            protected void onError(String message, Exception e) {
                // Every failure maps to false, so a caller cannot tell a refusal from a network or
                // server error.
                listener.callback(false);
            }
        });
    }
}
