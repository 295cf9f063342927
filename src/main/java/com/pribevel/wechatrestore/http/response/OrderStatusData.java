/*
 * Wraps the single paystate number, which PayStateEnum.valueOfStateNo turns into a constant.
 */
package com.pribevel.wechatrestore.http.response;

/**
 * 订单状态, paystate 的取值见 PayStateEnum.
 */
public class OrderStatusData {
    private int paystate;

    public int getPaystate() {
        return paystate;
    }
}
