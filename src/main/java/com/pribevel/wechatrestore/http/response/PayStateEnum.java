/*
 * Maps server pay-state numbers to constants, each with a Chinese label, and valueOfStateNo does
 * the lookup.
 */
package com.pribevel.wechatrestore.http.response;

/**
 * 订单支付状态, payStateNo 与服务端 order_status 的 paystate 相同.
 */
public enum PayStateEnum {
    PAY_STATE_WAIT(0, "支付中"),
    PAY_STATE_SUCCESS(1, "支付成功"),
    PAY_STATE_CLOSE(2, "已关闭");

    private int payStateNo;
    private String payStateDesc;

    PayStateEnum(int payStateNo, String payStateDesc) {
        this.payStateNo = payStateNo;
        this.payStateDesc = payStateDesc;
    }

    public int getPayStateNo() {
        return payStateNo;
    }

    public String getPayStateDesc() {
        return payStateDesc;
    }

    /**
     * 未知的状态号返回 null.
     */
    public static PayStateEnum valueOfStateNo(int payStateNo) {
        // Linear scan over the three constants. 1 returns PAY_STATE_SUCCESS, while 3 or -1 fall
        // through to null, so callers must check for null.
        for (PayStateEnum e : values()) {
            if (e.payStateNo == payStateNo) {
                return e;
            }
        }
        return null;
    }
}
