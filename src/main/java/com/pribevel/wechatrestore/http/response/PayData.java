/*
 * Read-only holder of the order number and the order string, with no setters.
 */
package com.pribevel.wechatrestore.http.response;

/**
 * 下单应答: payorderno 为订单号, payorder 为交给支付宝 PayTask.payV2 的订单串.
 */
public class PayData {
    private String payorderno;
    private String payorder;

    public String getPayorderno() {
        return payorderno;
    }

    public String getPayorder() {
        return payorder;
    }
}
