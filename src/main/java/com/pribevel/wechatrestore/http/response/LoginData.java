/*
 * Carries what the login reply holds. Every setter returns this, so a LoginData can be built in
 * one chain. getConfigBoolean reads flags from the configs map so callers need not check for null.
 */
package com.pribevel.wechatrestore.http.response;

import java.util.Map;

/**
 * 登录应答: 用户信息, token, 系统配置和会员信息.
 */
public class LoginData {
    private String username;
    private String token;
    private String kefuqq;
    private String appUrl;
    private String huaweiBackupApkUrl;
    /**
     * Server config values, kept as raw strings and read through getConfigBoolean.
     */
    private Map<String, String> configs;
    private VipInfoData vipinfo;

    /**
     * 配置值为 "true"(不分大小写) 时为 true, 没有该配置时返回 defaultValue.
     */
    public boolean getConfigBoolean(String name, boolean defaultValue) {
        // The default covers three cases: no map, no key, and a key whose value is null.
        if (configs == null || !configs.containsKey(name) || configs.get(name) == null) {
            return defaultValue;
        }
        // Only "true" in any letter case, after trimming, gives true. " True " gives true, but "1"
        // or "yes" give false rather than the default.
        return Boolean.parseBoolean(configs.get(name).trim());
    }

    public String getUsername() {
        return username;
    }

    public LoginData setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getToken() {
        return token;
    }

    public LoginData setToken(String token) {
        this.token = token;
        return this;
    }

    public String getKefuqq() {
        return kefuqq;
    }

    public LoginData setKefuqq(String kefuqq) {
        this.kefuqq = kefuqq;
        return this;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public LoginData setAppUrl(String appUrl) {
        this.appUrl = appUrl;
        return this;
    }

    public String getHuaweiBackupApkUrl() {
        return huaweiBackupApkUrl;
    }

    public LoginData setHuaweiBackupApkUrl(String huaweiBackupApkUrl) {
        this.huaweiBackupApkUrl = huaweiBackupApkUrl;
        return this;
    }

    public Map<String, String> getConfigs() {
        return configs;
    }

    public LoginData setConfigs(Map<String, String> configs) {
        this.configs = configs;
        return this;
    }

    public VipInfoData getVipinfo() {
        return vipinfo;
    }

    public LoginData setVipinfo(VipInfoData vipinfo) {
        this.vipinfo = vipinfo;
        return this;
    }
}
