package com.pribevel.wechatrestore.utils;

public class TextUtil {

    /**
     * 把 str 重复 count 次, 例如 (".", 3) 得到 "...", count 为 0 时得到 "".
     */
    public static String repeat(String str, int count) {
        // A negative count also gives "". A null str is appended as the text "null" each time.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(str);
        }
        return builder.toString();
    }
}
