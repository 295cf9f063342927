/*
 * Alipay, sent as code 1, is the only platform, and getPaycode gives the number to send.
 */
package com.pribevel.wechatrestore.http.response;

/**
 * 支付平台, paycode 为下单时的 payplatformno.
 */
public enum PayEnum {
    ALIPAY(1);

    private int paycode;

    PayEnum(int paycode) {
        this.paycode = paycode;
    }

    public int getPaycode() {
        return paycode;
    }
}
