package com.pribevel.wechatrestore.core.beans;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The WeChat data of an unpacked backup: one UserData for each account whose EnMicroMsg.db could
 * be opened. The databases are SQLCipher 1 files keyed with the first 7 hex characters of
 * MD5(IMEI + uin); the uins come from the backup's shared_prefs and the IMEI from this phone.
 */
public class WxData {

    /**
     * WeChat's IMEI when the phone does not give one.
     */
    public static final String DEFAULT_IMEI = "1234567890ABCDEF";

    private static final String DB_NAME = "EnMicroMsg.db";
    private static final List<String> FILE_NAMES =
            Arrays.asList(DB_NAME, "system_config_prefs.xml", "auth_info_key_prefs.xml");
    /**
     * Where WeChat keeps the uin of its accounts: system_config_prefs.xml "default_uin" and
     * auth_info_key_prefs.xml "_auth_uin", as {@code <int name="default_uin" value="123" />}
     * (or the same name as a string entry).
     */
    private static final Pattern UIN_PATTERN =
            Pattern.compile("name=\"(?:default_uin|_auth_uin)\"(?:\\s+value=\"|>)(-?\\d+)");

    private final List<UserData> userdatas = new ArrayList<>();

    /**
     * Parses the backup unpacked into dir; the IMEI is read from the phone through context.
     * Throws with a message for the user when no account can be opened.
     */
    public WxData(Context context, String dir) throws Exception {
        String imei = getImei(context);
        List<String> uins = new ArrayList<>();
        List<File> found = new ArrayList<>();
        List<File> dbFiles = new ArrayList<>();
        // One walk finds the databases and the prefs that hold the uins.
        findFiles(new File(dir), found);
        for (File file : found) {
            if (file.getName().equals(DB_NAME)) {
                dbFiles.add(file);
                continue;
            }
            Matcher m = UIN_PATTERN.matcher(readText(file));
            while (m.find()) {
                if (!uins.contains(m.group(1)) && !"0".equals(m.group(1))) {
                    uins.add(m.group(1));
                }
            }
        }
        if (dbFiles.isEmpty()) {
            throw new Exception("备份中没有找到微信聊天数据");
        }
        for (File dbFile : dbFiles) {
            UserData userData = openUserData(dbFile, imei, uins);
            if (userData != null) {
                userdatas.add(userData);
            }
        }
        if (userdatas.isEmpty()) {
            throw new Exception("无法解密微信数据库，请在备份微信数据的手机上进行恢复");
        }
    }

    public List<UserData> getUserdatas() {
        return userdatas;
    }

    /**
     * Tries the uins, the one whose account folder (MD5("mm" + uin)) holds the database first,
     * and returns null when none of their keys opens it.
     */
    private static UserData openUserData(File dbFile, String imei, List<String> uins) {
        List<String> order = new ArrayList<>(uins);
        String folder = dbFile.getParentFile().getName();
        for (String uin : uins) {
            if (md5("mm" + uin).equals(folder)) {
                order.remove(uin);
                order.add(0, uin);
            }
        }
        for (String uin : order) {
            try {
                return new UserData(dbFile, getDbKey(imei, uin), uin);
            } catch (Exception e) {
                // Wrong key for this database, try the next uin.
            }
        }
        return null;
    }

    public static String getDbKey(String imei, String uin) {
        return md5(imei + uin).substring(0, 7);
    }

    /**
     * The phone's IMEI as WeChat reads it, or DEFAULT_IMEI when the phone gives none or does not
     * allow reading it.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            if (imei != null && !imei.isEmpty()) {
                return imei;
            }
        } catch (SecurityException e) {
            // No permission: WeChat falls back to its default as well.
        }
        return DEFAULT_IMEI;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void findFiles(File dir, List<File> result) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findFiles(file, result);
            } else if (FILE_NAMES.contains(file.getName())) {
                result.add(file);
            }
        }
    }

    private static String readText(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        }
    }
}
