package com.syvivel.xyhttp.entity;

/**
 * 请求头: one key and its value (a String when sent).
 */
public class HttpHead {
    /**
     * Public fields with no checks, so either may be null.
     */
    public String key;
    public Object value;
}
