/*
 * Gson-filled price entry in which realPrice is in fen, so 1800 means 18 yuan.
 */
package com.syvivel.masterofformat.core.http.entity;

/**
 * 会员价格
 */
public class MemberPriceEntity {

    private int realPrice;  // 实际价格（分）

    public int getRealPrice() {
        return realPrice;
    }
}
