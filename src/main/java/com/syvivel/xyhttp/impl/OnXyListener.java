/*
 * Base result listener whose empty success and error are meant to be overridden; setSuccess and
 * setError forward to them, setError with a fixed network-error message. isJson parses text as an
 * array when it starts with "[" and as an object otherwise, returning false for empty or
 * unparsable text.
 */
package com.syvivel.xyhttp.impl;

import com.syvivel.common.utils.xy.XyObjUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnXyListener {

    /**
     * 返回错误信息
     *
     * @param info 错误信息
     */
    public void setError(Exception info) {
        error("网络错误", info);
    }

    /**
     * 返回json数据
     *
     * @param json json
     */
    public void setSuccess(String json) {
        success(json);
    }

    /**
     * 返回信息
     *
     * @param json 成功后返回的json
     */
    public void success(String json) {
    }


    /**
     * 错误回调
     *
     * @param errorInfo 错误信息
     */
    public void error(String errorInfo, Exception e) {
    }

    /**
     * 是否为json格式
     */
    public boolean isJson(String json) {
        try {
            if (XyObjUtils.isEmpty(json)) {
                return false;
            }
            if (json.startsWith("[")) {
                new JSONArray(json);
            } else {
                new JSONObject(json);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
