/*
 * Builds the Date by adding count units of milliseconds to the current clock. A negative count
 * gives a time before now.
 */
package com.pribevel.wechatrestore.utils;

import com.pribevel.wechatrestore.constants.TimeUnitEnum;

import java.util.Date;

public class TimeUtils {

    /**
     * 当前时间之后 count 个 unit 的时间, 例如 (1, DAY) 为明天此刻.
     */
    public static Date getTimeAfterNow(int count, TimeUnitEnum unit) {
        return new Date(System.currentTimeMillis() + count * unit.getMillis());
    }
}
