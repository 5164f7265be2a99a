package com.syvivel.xyhttp.entity;

/**
 * 接口返回: {code, error, data}, where code 0 means success and error is the message otherwise.
 */
public class MobileApiEntity {

    /**
     * With no setters here, an unset code stays 0, which reads as success.
     */
    private int code;
    private String error;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public Object getData() {
        return data;
    }
}
