/*
 * Shares one Gson instance for all JSON conversions; Gson is thread-safe, so concurrent calls are
 * fine.
 */
package com.pribevel.wechatrestore.utils.gson;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        // A null or empty json string returns null rather than throwing.
        return gson.fromJson(json, clazz);
    }

    /**
     * type 通常来自 TypeToken, 保留完整的泛型类型.
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
