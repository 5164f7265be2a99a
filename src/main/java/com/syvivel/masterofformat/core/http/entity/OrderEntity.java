/*
 * Read-only payment order filled by Gson from the MEMBER_ORDER reply. It carries the values a
 * payment request is built from: app id, partner and prepay ids, package, nonce, timestamp and
 * signature. All values arrive as strings and have getters only.
 */
package com.syvivel.masterofformat.core.http.entity;

/**
 * 微信支付订单
 */
public class OrderEntity {

    private String appId;
    private String partnerid;
    private String prepayid;
    private String packageVal;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageVal() {
        return packageVal;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
