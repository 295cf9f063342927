/*
 * Gives each unit's length in milliseconds; DAY works out to 86,400,000.
 */
package com.pribevel.wechatrestore.constants;

/**
 * 时间单位, 以毫秒计.
 */
public enum TimeUnitEnum {
    DAY(24L * 60 * 60 * 1000);

    private long millis;

    TimeUnitEnum(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }
}
