/*
 * Maps each server config entry to its key string; getName returns that key, here is_charge.
 */
package com.pribevel.wechatrestore.constants;

/**
 * 服务端 configs 中的配置项, name 为配置的键.
 */
public enum SysConfigEnum {
    /**
     * 是否收费: "true" 时恢复功能需要购买会员.
     */
    IS_CHARGE("is_charge");

    private String name;

    SysConfigEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
