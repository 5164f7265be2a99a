/*
 * Posts user feedback to the FEEDBACK endpoint and reduces the server's reply to a single boolean
 * for the caller.
 */
package com.syvivel.masterofformat.core.http;

import com.syvivel.common.impl.OnBooleanListener;
import com.syvivel.masterofformat.core.config.ApiConfig;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.HttpParams;
import com.syvivel.xyhttp.impl.OnXyTListener;

/**
 * 意见反馈接口
 */
public class FeedbackHttp {

    /**
     * @param content  反馈内容
     * @param contact  联系方式
     * @param listener true-提交成功
     */
    public void upload(String content, String contact, OnBooleanListener listener) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("content", content);
        httpParams.put("contact", contact);
        XyHttpUtils.post(ApiConfig.getApi(ApiConfig.FEEDBACK)).params(httpParams).execute(new OnXyTListener<Boolean>(Boolean.class) {
            @Override
            protected void onSuccess(Boolean value) {
                // Boolean.TRUE.equals treats a null body as false, so only an explicit true counts
                // as success.
                listener.callback(Boolean.TRUE.equals(value));
            }

            @Override
            protected void onError(String message, Exception e) {
                // Network or parse errors also report false, so the listener hears a failure
                // rather than nothing.
                listener.callback(false);
            }
        });
    }
}
