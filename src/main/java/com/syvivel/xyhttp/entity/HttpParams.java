/*
 * Collects request parameters in insertion order; put always appends, so a repeated key is sent
 * twice, and returns this for chaining.
 */
package com.syvivel.xyhttp.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数列表, sent in the order they were put.
 */
public class HttpParams {

    private List<HttpParam> httpParamList = new ArrayList<>();

    public HttpParams put(String key, String value) {
        httpParamList.add(new HttpParam(key, value));
        return this;
    }

    public List<HttpParam> getHttpParamList() {
        return httpParamList;
    }
}
