/*
 * Static access to the "UserCache" SharedPreferences file. It holds the logged-in account fields,
 * remembered credentials, server configs, VIP rights and per-function first-use flags.
 * setLoginData stores a login response and raises an in-memory flag, and isLogin combines that
 * flag with the expiry read from the stored token. Each permission check asks isFreeTime first,
 * which reads the IS_CHARGE config, and only then looks at the stored VIP info. exitLogin wipes
 * the whole file and lowers the flag.
 */
package com.pribevel.wechatrestore.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pribevel.wechatrestore.constants.AppFunctionEnum;
import com.pribevel.wechatrestore.constants.SysConfigEnum;
import com.pribevel.wechatrestore.constants.TimeUnitEnum;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtil {
    /**
     * Exists only in memory and starts false in every process. After a restart, isLogin stays
     * false until setLoginData runs again, even if a stored token has not expired.
     */
    private static AtomicBoolean logined = new AtomicBoolean(false);

    private static SharedPreferences getSharedPreferences(String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        return WxRApplication.getContext().getSharedPreferences(name, 0);
    }

    private static SharedPreferences getPublicPreferences() {
        return getSharedPreferences("UserCache");
    }

    //用以保存应用中登录成功后的用户信息，非登录信息
    public static void setLoginData(LoginData loginData) {
        // commit writes synchronously, so getLoginData sees these values as soon as this returns;
        // the configs map is stored as one JSON string.
        getPublicPreferences().edit()
                .putString("login.username", loginData.getUsername())
                .putString("login.kefuqq", loginData.getKefuqq())
                .putString("login.token", loginData.getToken())
                .putString("login.appurl", loginData.getAppUrl())
                .putString("login.huaweiBackupApkUrl", loginData.getHuaweiBackupApkUrl())
                .putString("login.configs", GsonUtil.toJson(loginData.getConfigs()))
                .commit();
        logined.set(true);

        // VIP info lives under its own key, so getVipInfo and the permission checks can read it
        // without rebuilding LoginData.
        setVipInfo(loginData.getVipinfo());
    }

    public static void setUserPassword(String username, String password) {
        getPublicPreferences().edit()
                .putString("remember.login.username", username)
                .putString("remember.login.password", password)
                .commit();
    }

    public static UserPassword getUserPassword() {
        SharedPreferences sp = getPublicPreferences();
        String username = sp.getString("remember.login.username", "");
        String password = sp.getString("remember.login.password", "");
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return null;
        } else {
            return new UserPassword(username, password);
        }
    }

    public static LoginData getLoginData() {
        SharedPreferences sp = getPublicPreferences();
        // The username key marks that a login was saved; once it is present, any other missing key
        // reads back as an empty string.
        if (!sp.contains("login.username")) {
            return null;
        }
        String username = sp.getString("login.username", "");
        String kefuqq = sp.getString("login.kefuqq", "");
        String token = sp.getString("login.token", "");
        String appurl = sp.getString("login.appurl", "");
        String huaweiBackupApkUrl = sp.getString("login.huaweiBackupApkUrl", "");
        String configStr = sp.getString("login.configs", "");
        Map<String, String> configs = GsonUtil.fromJson(configStr, new TypeToken<Map<String, String>>() {
        }.getType());
        LoginData loginData = new LoginData();
        loginData.setUsername(username).setToken(token).setKefuqq(kefuqq).setAppUrl(appurl).setHuaweiBackupApkUrl(huaweiBackupApkUrl);
        VipInfoData vipInfoData = getVipInfo();
        // Substitutes an empty VipInfoData so the returned LoginData never carries a null vipinfo.
        loginData.setVipinfo(vipInfoData == null ? new VipInfoData() : vipInfoData);
        loginData.setConfigs(configs);
        return loginData;
    }

    public static void setConfigs(Map<String, String> configs) {
        getPublicPreferences().edit().putString("login.configs", GsonUtil.toJson(configs)).commit();
    }

    /**
     * Returns an empty map instead of null when nothing is stored or the JSON fails to parse, so
     * isFreeTime can always read from it.
     */
    public static Map<String, String> getConfigs() {
        String configStr = getPublicPreferences().getString("login.configs", null);
        if (configStr == null) {
            return new HashMap<String, String>();
        } else {
            try {
                Map<String, String> configs = GsonUtil.fromJson(configStr, new TypeToken<Map<String, String>>() {
                }.getType());
                return configs;
            } catch (Exception e) {
                return new HashMap<String, String>();
            }
        }
    }

    public static String getToken() {
        return getPublicPreferences().getString("login.token", "");
    }

    public static boolean isLogin() {
        // All three must hold: the in-memory flag, an unexpired token, and saved login data.
        return logined.get() && isTokenValid() && getLoginData() != null;
    }

    private static boolean isTokenValid() {
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        // The token is expected to have three dot-separated parts, and only the middle part is
        // decoded as JSON; any other count gives false.
        String[] arr = token.split("\\.");
        if (arr.length == 3) {
            // The payload may use the URL-safe alphabet ('-', '_') or the standard one ('+', '/').
            byte[] bytes = Base64.decode(arr[1].replace('-', '+').replace('_', '/'), Base64.DEFAULT);
            Charset charset = Charset.forName("utf-8");
            String json = charset.decode(ByteBuffer.wrap(bytes)).toString();
            try {
                Log.d("lhp", "token payload: " + json);
                JSONObject jsonObject = new JSONObject(json);
                long exp = jsonObject.optLong("exp", TimeUtils.getTimeAfterNow(1, TimeUnitEnum.DAY).getTime());
                // exp is treated as seconds, and a 20-second grace is allowed. With exp = 1000,
                // the token counts as valid while the clock is below 1,020,000 ms. A payload that
                // is not valid JSON falls through to false.
                return exp * 1000L > System.currentTimeMillis() - 20000L;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static VipInfoData getVipInfo() {
        String json = getPublicPreferences().getString("vipinfo", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        VipInfoData vipInfoData = GsonUtil.fromJson(json, VipInfoData.class);
        return vipInfoData;
    }

    public static void setVipInfo(VipInfoData vipInfo) {
        if (vipInfo == null) {
            getPublicPreferences().edit().remove("vipinfo");
        }
        String json = GsonUtil.toJson(vipInfo);
        getPublicPreferences().edit().putString("vipinfo", json).commit();
    }

    /**
     * Unless the app is free, this needs the view-chat right in stored VIP info. An empty endtime
     * means the right has no expiry.
     */
    public static boolean canViewChat() {
        if (isFreeTime()) {
            return true;
        }
        VipInfoData vipInfo = getVipInfo();
        if (vipInfo != null && vipInfo.isCanViewChat()) {
            if (TextUtils.isEmpty(vipInfo.getEndtime())) {
                return true;
            } else {
                // endtime must match this exact pattern; a past time returns false, and text that
                // cannot be parsed also returns false.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = format.parse(vipInfo.getEndtime());
                    return date.getTime() > System.currentTimeMillis();
                } catch (ParseException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Same rule as canViewChat, applied to the export-chat right.
     */
    public static boolean canExportChat() {
        if (isFreeTime()) {
            return true;
        }
        VipInfoData vipInfo = getVipInfo();
        if (vipInfo != null && vipInfo.isCanExportChat()) {
            if (TextUtils.isEmpty(vipInfo.getEndtime())) {
                return true;
            } else {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = format.parse(vipInfo.getEndtime());
                    return date.getTime() > System.currentTimeMillis();
                } catch (ParseException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Unlike the chat rights, the recovery rights ignore endtime and depend only on the flag in
     * the stored VIP info.
     */
    public static boolean canRecoverImage() {
        if (isFreeTime()) {
            return true;
        }
        VipInfoData vipInfo = getVipInfo();
        return vipInfo != null && vipInfo.isCanRecoverImage();
    }

    public static boolean canRecoverVideo() {
        if (isFreeTime()) {
            return true;
        }
        VipInfoData vipInfo = getVipInfo();
        return vipInfo != null && vipInfo.isCanRecoverVideo();
    }

    public static boolean canRecoverVoice() {
        if (isFreeTime()) {
            return true;
        }
        VipInfoData vipInfo = getVipInfo();
        return vipInfo != null && vipInfo.isCanRecoverVoice();
    }

    public static boolean canRecoverFile() {
        if (isFreeTime()) {
            return true;
        }
        VipInfoData vipInfo = getVipInfo();
        return vipInfo != null && vipInfo.isCanRecoverFile();
    }

    /**
     * The app counts as free when IS_CHARGE is absent or false, since the default false is
     * negated. A temporary LoginData is built only to reuse its getConfigBoolean parsing of the
     * stored configs.
     */
    public static boolean isFreeTime() {
        Map<String, String> configs = getConfigs();
        LoginData loginData = new LoginData();
        loginData.setConfigs(configs);
        boolean ischarge = loginData.getConfigBoolean(SysConfigEnum.IS_CHARGE.getName(), false);
        return !ischarge;
    }

    public static boolean isAutoLogin() {
        // Always false, whatever is stored.
        return false;
    }

    public static void exitLogin() {
        // clear removes every key in the file, not just the login fields. Remembered credentials,
        // VIP info and the function_used_ flags go too, so every function counts as first use
        // again.
        getPublicPreferences().edit().clear().commit();
        logined.set(false);
    }

    public static boolean isFunctionFirstUse(AppFunctionEnum functionEnum) {
        // The key is "function_used_" plus the enum constant's name, so renaming a constant resets
        // its state. A missing key counts as first use.
        boolean ret = getPublicPreferences().getBoolean("function_used_" + functionEnum.name(), false);
        return !ret;
    }

    public static void setFunctionUsed(AppFunctionEnum functionEnum) {
        // Marks the function as used for good; only exitLogin, by clearing the file, resets the
        // flag.
        getPublicPreferences().edit().putBoolean("function_used_" + functionEnum.name(), true).commit();
    }
}
