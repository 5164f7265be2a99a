/*
 * Holds request headers in order; callers add to the live list the getter returns.
 */
package com.syvivel.xyhttp.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求头列表, sent in order.
 */
public class HttpHeaders {

    private List<HttpHead> httpHeadList = new ArrayList<>();

    public List<HttpHead> getHttpHeadList() {
        return httpHeadList;
    }
}
