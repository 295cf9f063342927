package com.pribevel.wechatrestore.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the sign-in and billing service behind HttpManager), for tests and
 * the start command. JDK HttpServer on 127.0.0.1; every endpoint of HttpManager under
 * PREFIX + "/api/...", form-encoded POST, answers {"code","message","data"} ("0" ok, "1000" token
 * expired or unknown, "1" other failures). Accounts, tokens and orders live in memory. Orders stay
 * unpaid: only a test's own call to markPaid pays one, and VIP info follows the caller's paid orders.
 * Test controls: start/stop/reset, markPaid, setConfig, expireTokens.
 */
public class StubServer {
    public static final String PREFIX = "/recover/weixin";
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final long TOKEN_SECONDS = 7 * 24 * 3600;

    private static HttpServer server;
    private static final Map<String, String> accounts = new HashMap<>();          // username -> password
    private static final Map<String, String> tokens = new HashMap<>();            // token -> username
    private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private static final Map<String, String> configs = new LinkedHashMap<>();
    private static final List<Map<String, Object>> products = new ArrayList<>();
    private static int orderSeq = 0;

    static {
        reset();
        // producttypeno: 1 image, 2 file, 3 video, 4 voice, 5 consultation, 6 chat VIP (viplist)
        addProduct(1, "img_once", "图片恢复服务(单次)", 18.8f);
        addProduct(1, "img_forever", "图片恢复服务(永久)", 38.8f);
        addProduct(2, "file_forever", "文档恢复服务(永久)", 28.8f);
        addProduct(3, "video_forever", "视频恢复服务(永久)", 28.8f);
        addProduct(4, "voice_forever", "语音恢复服务(永久)", 28.8f);
        addProduct(5, "zixun_once", "付费咨询(单次)", 9.9f);
        addProduct(6, "vip_chat_year", "聊天记录会员(一年)", 68f);
    }

    private static void addProduct(int type, String sku, String name, float price) {
        products.add(Map.of("producttypeno", type, "productSku", sku, "name", name, "currentprice", price));
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX + "/api/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets accounts, tokens and orders; configs back to is_charge "true". */
    public static synchronized void reset() {
        accounts.clear();
        tokens.clear();
        orders.clear();
        configs.clear();
        configs.put("is_charge", "true");
    }

    public static synchronized void setConfig(String key, String value) {
        if (value == null) {
            configs.remove(key);
        } else {
            configs.put(key, value);
        }
    }

    /** Marks an order paid (the payment platform's notice); false for an unknown order. */
    public static synchronized boolean markPaid(String payorderno) {
        Map<String, Object> order = orders.get(payorderno);
        if (order == null) {
            return false;
        }
        order.put("paid", true);
        order.put("paidtime", System.currentTimeMillis());
        return true;
    }

    /** Every token issued so far stops working (answers "1000"). */
    public static synchronized void expireTokens() {
        tokens.clear();
    }

    /** Order numbers created so far, oldest first. */
    public static synchronized List<String> orderNumbers() {
        return new ArrayList<>(orders.keySet());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring((PREFIX + "/api/").length());
        Map<String, String> p = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> res;
        synchronized (StubServer.class) {
            res = dispatch(path, p);
        }
        byte[] body = gson.toJson(res).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(res == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "configs":
                return ok("成功", configs);
            case "login":
                return login(p.get("username"), p.get("password"));
            case "register": {
                String username = "u" + (10000000 + accounts.size() + (int) (Math.random() * 80000000));
                String password = UUID.randomUUID().toString().substring(0, 8);
                accounts.put(username, password);
                return ok("注册成功", Map.of("username", username, "password", password));
            }
            case "register_by_user": {
                String username = p.get("username"), password = p.get("password");
                if (isEmpty(username) || isEmpty(password)) {
                    return fail("1", "账号和密码不能为空");
                }
                if (accounts.containsKey(username)) {
                    return fail("1", "账号已存在");
                }
                accounts.put(username, password);
                return ok("注册成功", null);
            }
            default:
                break;
        }
        // the rest need a valid token
        String user = tokens.get(p.get("token"));
        if (user == null || !accounts.containsKey(user) || expOf(p.get("token")) * 1000L < System.currentTimeMillis()) {
            return fail("1000", "登录已过期，请重新登录");
        }
        switch (path) {
            case "delete_self":
                if (!user.equals(p.get("username")) || !accounts.get(user).equals(p.get("password"))) {
                    return fail("1", "密码错误");
                }
                accounts.remove(user);
                tokens.values().removeIf(user::equals);
                return ok("注销成功", null);
            case "viplist/v2":
                return ok("成功", productsOf(6));
            case "productlist/v2": {
                // the chat membership (6) is listed by viplist only
                int type = parseInt(p.get("producttypeno"));
                return ok("成功", type == 6 ? new ArrayList<>() : productsOf(type));
            }
            case "zixuninfo":
                return ok("成功", productsOf(5).get(0));
            case "vipinfo":
                return ok("成功", vipinfo(user));
            case "recoverhistory": {
                // the paid orders of every account, newest first, with the contact phone masked
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> order : orders.values()) {
                    if (order.get("paidtime") != null) {
                        String phone = (String) order.get("contactphone");
                        @SuppressWarnings("unchecked") Map<String, Object> product = (Map<String, Object>) order.get("product");
                        list.add(0, Map.of("contactPhone", phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone,
                                "recoverDesc", "购买了" + product.get("name"), "time", order.get("paidtime")));
                    }
                }
                return ok("成功", list);
            }
            case "pay": {
                Map<String, Object> product = null;
                for (Map<String, Object> pr : products) {
                    if (pr.get("productSku").equals(p.get("productsku"))) {
                        product = pr;
                    }
                }
                if (product == null) {
                    return fail("1", "产品不存在");
                }
                String no = "WXR" + System.currentTimeMillis() + (++orderSeq);
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("username", user);
                order.put("product", product);
                order.put("paid", false);
                order.put("contactphone", p.getOrDefault("contactphone", ""));
                orders.put(no, order);
                return ok("下单成功", Map.of("payorderno", no,
                        "payorder", "app_id=stub&out_trade_no=" + no + "&total_amount=" + product.get("currentprice")));
            }
            case "order_status": {
                Map<String, Object> order = orders.get(p.get("payorderno"));
                if (order == null) {
                    return fail("1", "订单不存在");
                }
                return ok("成功", Map.of("paystate", Boolean.TRUE.equals(order.get("paid")) ? 1 : 0));
            }
            case "transfer_vip": {
                Map<String, Object> order = orders.get(p.get("payorderno"));
                if (order == null) {
                    return fail("1", "订单不存在");
                }
                if (!Boolean.TRUE.equals(order.get("paid"))) {
                    return fail("1", "订单未支付");
                }
                order.put("username", user);
                return ok("会员已恢复", vipinfo(user));
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> login(String username, String password) {
        if (isEmpty(username) || !accounts.containsKey(username) || !accounts.get(username).equals(password)) {
            return fail("1", "账号或密码错误");
        }
        long exp = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        String token = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + b64("{\"sub\":\"" + username + "\",\"exp\":" + exp + "}")
                + "." + b64(UUID.randomUUID().toString());
        tokens.put(token, username);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("username", username);
        data.put("token", token);
        data.put("kefuqq", "10000");
        data.put("appUrl", "https://app.example/wxr/download");
        data.put("huaweiBackupApkUrl", "");
        data.put("configs", configs);
        data.put("vipinfo", vipinfo(username));
        return ok("登录成功", data);
    }

    /** Services follow the user's paid orders: type 1 image, 2 file, 3 video, 4 voice, 6 chat view/export for a year. */
    private static Map<String, Object> vipinfo(String user) {
        Map<String, Object> v = new LinkedHashMap<>();
        boolean[] types = new boolean[7];
        String vipname = "普通用户";
        for (Map<String, Object> order : orders.values()) {
            if (user.equals(order.get("username")) && Boolean.TRUE.equals(order.get("paid"))) {
                @SuppressWarnings("unchecked") Map<String, Object> product = (Map<String, Object>) order.get("product");
                types[(Integer) product.get("producttypeno")] = true;
                vipname = "会员";
            }
        }
        v.put("vip", !"普通用户".equals(vipname));
        v.put("vipname", vipname);
        v.put("starttime", "");
        v.put("endtime", types[6] ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)) : "");
        v.put("viptypeno", types[6] ? 6 : 0);
        v.put("canViewChat", types[6]);
        v.put("canExportChat", types[6]);
        v.put("canRecoverImage", types[1]);
        v.put("canRecoverFile", types[2]);
        v.put("canRecoverVideo", types[3]);
        v.put("canRecoverVoice", types[4]);
        return v;
    }

    private static List<Map<String, Object>> productsOf(int type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> pr : products) {
            if ((Integer) pr.get("producttypeno") == type) {
                list.add(pr);
            }
        }
        return list;
    }

    private static long expOf(String token) {
        try {
            String json = new String(Base64.getDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
            return Long.parseLong(json.replaceAll(".*\"exp\":(\\d+).*", "$1"));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> res = fail("0", message);
        res.put("data", data);
        return res;
    }

    private static Map<String, Object> fail(String code, String message) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("code", code);
        res.put("message", message);
        return res;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }
}
