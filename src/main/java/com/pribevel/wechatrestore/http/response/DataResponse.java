/*
 * Adds the typed data payload. fail is overridden so it still returns DataResponse<T>, letting
 * callers return a failed response without a cast.
 */
package com.pribevel.wechatrestore.http.response;

/**
 * 带数据的应答, data 为 JSON 中的 "data".
 */
public class DataResponse<T> extends BaseResponse {
    private T data;

    @Override
    public DataResponse<T> fail(String code, String message) {
        super.fail(code, message);
        return this;
    }

    public T getData() {
        return data;
    }
}
