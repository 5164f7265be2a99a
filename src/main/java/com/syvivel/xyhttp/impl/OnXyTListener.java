/*
 * Turns a response string into a typed result. Text that is not JSON, a null envelope, a nonzero
 * code or any exception goes to onError, and code 0 sends the envelope's data to onSuccess.
 * Subclasses supply the target Type and the two abstract methods.
 */
package com.syvivel.xyhttp.impl;

import com.google.gson.Gson;
import com.syvivel.common.utils.ToastUtils;
import com.syvivel.xyhttp.core.XyHttpUtils;
import com.syvivel.xyhttp.entity.MobileApiEntity;

import java.lang.reflect.Type;
import java.util.Objects;

public abstract class OnXyTListener<T> extends OnXyListener {

    private final Type cls;

    public OnXyTListener(Type cls) {
        super();
        this.cls = cls;

    }

    /**
     * 返回错误信息
     *
     * @param message 错误信息
     */
    protected abstract void onError(String message, Exception e);

    /**
     * 返回信息
     *
     * @param obj 服务器返回的实体类对象
     */
    protected abstract void onSuccess(T obj);

    @Override
    public void error(String errorInfo, Exception e) {
        onError(errorInfo, e);
    }

    @Override
    public void success(String json) {
        Gson gson = new Gson();
        if (!isJson(json)) {
            onError("json格式错误", null);
            return;
        }
        try {
            MobileApiEntity apiEntity = gson.fromJson(json, MobileApiEntity.class);
            if (apiEntity == null) {
                onError("json格式错误,data为空", null);
            } else {
                if (apiEntity.getCode() != 0) {
                    onError(apiEntity.getError(), null);
                    // A nonzero code also shows its error text as a toast through
                    // XyHttpUtils.context, so init must have run first.
                    if (!Objects.isNull(apiEntity.getError())) {
                        ToastUtils.showToast(XyHttpUtils.context, apiEntity.getError());
                    }
                } else {
                    // data is written back to JSON and read again as cls, so cls can be any Type,
                    // generic ones included.
                    T t = gson.fromJson(gson.toJson(apiEntity.getData()), cls);
                    onSuccess(t);
                }
            }

        } catch (Exception e) {
            // An exception thrown from onSuccess is caught here too and reported through onError.
            onError("XyHttps-json解析出错:" + e.toString(), e);
        }
    }

}
