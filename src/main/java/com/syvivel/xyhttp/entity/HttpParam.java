package com.syvivel.xyhttp.entity;

/**
 * 请求参数: one key and its value.
 */
public class HttpParam {
    public String key;
    public String value;

    /**
     * Both stored as given, with no checks, so null stays null.
     */
    public HttpParam(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
