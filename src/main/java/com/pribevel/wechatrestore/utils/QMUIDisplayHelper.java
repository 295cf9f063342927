/*
 * Converts dp to pixels. At density 2.75, 3 dp gives 8.25 + 0.5 = 8.75, which the cast turns into
 * 8.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;

public class QMUIDisplayHelper {

    /**
     * dp 转 px, 四舍五入.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
