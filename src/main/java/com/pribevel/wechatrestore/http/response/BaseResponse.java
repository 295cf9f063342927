/*
 * Holds the server's status code and message, and callers test isOk before reading anything else.
 */
package com.pribevel.wechatrestore.http.response;

/**
 * 服务端应答: code 为 "0" 表示成功, "1000" 表示 token 过期, 其它为失败, message 为说明.
 */
public class BaseResponse {
    protected String code;
    protected String message;

    /**
     * Compares against the string "0", so a null code counts as failure.
     */
    public boolean isOk() {
        return "0".equals(code);
    }

    public BaseResponse fail(String code, String message) {
        this.code = code;
        this.message = message;
        return this;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
