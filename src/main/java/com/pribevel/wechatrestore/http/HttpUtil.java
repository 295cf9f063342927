/*
 * Both public methods go straight to doPost. doPost form-encodes the map, sends it in one
 * fixed-length POST and reads the whole reply as UTF-8 text. Calls share no state, and each call
 * opens and closes its own connection.
 */
package com.pribevel.wechatrestore.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单 POST (application/x-www-form-urlencoded, UTF-8), 返回应答正文. 连接或读取失败时抛出 IOException.
 */
public class HttpUtil {
    /**
     * Timeouts are in milliseconds: 10 s to connect and 20 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    /**
     * 需要登录的接口, 参数里带 token.
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        return doPost(url, params);
    }

    /**
     * 不需要登录的接口(配置, 登录).
     */
    public static String postForNoPermission(String url, Map<String, String> params) throws IOException {
        return doPost(url, params);
    }

    private static String doPost(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Pairs come out in the map's iteration order, joined by '&'. For {a="x y", b=null} the
        // body is a=x+y&b=, because URLEncoder turns spaces into '+'.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as an empty value rather than dropped, so the key still reaches
            // the server.
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = body.toString().getBytes("UTF-8");
            // Setting the exact byte length sends a Content-Length header and streams the body
            // instead of buffering it. The length must match the bytes written below.
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            // For an HTTP error status, getInputStream throws an IOException, so error bodies
            // never reach the caller.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    result.write(buffer, 0, len);
                }
                return result.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
