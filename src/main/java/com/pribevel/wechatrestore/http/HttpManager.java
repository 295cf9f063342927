package com.pribevel.wechatrestore.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pribevel.wechatrestore.http.response.BaseResponse;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.OrderStatusData;
import com.pribevel.wechatrestore.http.response.PayData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static wrappers for the backend API. Each call returns only after HttpUtil returns the body, and
 * it reports failure through the response instead of throwing. An empty body gives code "-1"
 * ("请求失败"). Any exception, including one raised while parsing, gives code "-2" ("网络错误").
 */
public class HttpManager {

    private static final String TAG = "HttpUtil";

    /**
     * Every endpoint path below is appended to this base. For example, URL_LOGIN becomes BASE_URL
     * + "/api/login".
     */
    private static final String BASE_URL = System.getProperty("wxr.base_url", "https://api-host.example/recover/weixin");

    private static final String URL_CONFIGS = "/api/configs";
    private static final String URL_LOGIN = "/api/login";
    private static final String URL_REGISTER = "/api/register";
    private static final String URL_REGISTER_BY_USER = "/api/register_by_user";
    private static final String URL_DELETE_SELF = "/api/delete_self";
    private static final String URL_VIP_LIST = "/api/viplist/v2";
    private static final String URL_VIP_INFO = "/api/vipinfo";
    private static final String URL_ZIXUN_INFO = "/api/zixuninfo";
    private static final String URL_RECOVERY_HISTORY = "/api/recoverhistory";
    private static final String URL_PRODUCT_LIST = "/api/productlist/v2";
    private static final String URL_PAY = "/api/pay";
    private static final String URL_TRANSFER_VIP = "/api/transfer_vip";
    private static final String URL_ORDER_STATUS = "/api/order_status";
    private static final String URL_FEEDBACK = "/api/feedback";


    /**
     * Takes a path relative to BASE_URL, not a full URL. The response body is parsed as a plain
     * BaseResponse with no data payload.
     */
    static BaseResponse postForBaseResponse(String url, Map<String, String> param) {
        String fullurl = BASE_URL + url;
        BaseResponse result = new BaseResponse();
        try {
            String response = HttpUtil.post(fullurl, param);
            // TextUtils.isEmpty treats both null and "" as empty, so callers get a "-1" failure
            // instead of a null.
            if (TextUtils.isEmpty(response)) {
                return result.fail("-1", "请求失败");
            }
            BaseResponse responseBean = GsonUtil.fromJson(response, BaseResponse.class);
            return responseBean;
        } catch (Exception e) {
            // Catching Exception covers both transport and JSON errors, so both are reported to
            // callers as "-2".
            Log.e("http", e.getMessage(), e);
            return result.fail("-2", "网络错误");
        }
    }

    /**
     * Sends no token and an empty parameter map. It goes through postForNoPermission, unlike most
     * calls here.
     */
    public static DataResponse<Map<String, String>> configs() {
        Map<String, String> param = new HashMap<>();
        String url = BASE_URL + URL_CONFIGS;
        DataResponse<Map<String, String>> result = new DataResponse<>();
        try {
            String response = HttpUtil.postForNoPermission(url, param);
            if (TextUtils.isEmpty(response)) {
                return result.fail("-1", "请求失败");
            }
            // The anonymous TypeToken subclass keeps the full generic type. Gson then builds the
            // data field as Map<String, String> instead of an untyped object.
            DataResponse<Map<String, String>> baseDataResponseBean = GsonUtil.fromJson(response, new TypeToken<DataResponse<Map<String, String>>>() {
            }.getType());
            return baseDataResponseBean;
        } catch (Exception e) {
            Log.e("http", e.getMessage(), e);
            return result.fail("-2", "网络错误");
        }
    }

    /**
     * The credentials are sent as the form parameters "username" and "password". No token is
     * included.
     */
    public static DataResponse<LoginData> login(String username, String password) {
        Map<String, String> param = new HashMap<>();
        param.put("username", username);
        param.put("password", password);
        String url = BASE_URL + URL_LOGIN;
        DataResponse<LoginData> result = new DataResponse<>();
        try {
            String response = HttpUtil.post(url, param);
            if (TextUtils.isEmpty(response)) {
                return result.fail("-1", "请求失败");
            }
            DataResponse<LoginData> baseDataResponseBean = GsonUtil.fromJson(response, new TypeToken<DataResponse<LoginData>>() {
            }.getType());
            return baseDataResponseBean;
        } catch (Exception e) {
            Log.e("http", e.getMessage(), e);
            return result.fail("-2", "网络错误");
        }
    }


    /**
     * Same endpoint and parameters as login; the only difference is that it goes through
     * postForNoPermission.
     */
    public static DataResponse<LoginData> loginByUser(String username, String password) {
        Map<String, String> param = new HashMap<>();
        param.put("username", username);
        param.put("password", password);
        String url = BASE_URL + URL_LOGIN;
        DataResponse<LoginData> result = new DataResponse<>();
        try {
            String response = HttpUtil.postForNoPermission(url, param);
            if (TextUtils.isEmpty(response)) {
                return result.fail("-1", "请求失败");
            }
            DataResponse<LoginData> baseDataResponseBean = GsonUtil.fromJson(response, new TypeToken<DataResponse<LoginData>>() {
            }.getType());
            return baseDataResponseBean;
        } catch (Exception e) {
            Log.e("http", e.getMessage(), e);
            return result.fail("-2", "网络错误");
        }
    }

    /**
     * Registers with an empty parameter map; the server gets no credentials from this call.
     */
    public static BaseResponse register() {
        Map<String, String> param = new HashMap<>();
        return postForBaseResponse(URL_REGISTER, param);
    }

    public static BaseResponse registerByUser(String username, String password) {
        Map<String, String> param = new HashMap<>();
        param.put("username", username);
        param.put("password", password);
        return postForBaseResponse(URL_REGISTER_BY_USER, param);
    }

    /**
     * Sends the cached token together with the username and password. The result only says whether
     * the request succeeded; there is no data payload.
     */
    public static BaseResponse deleteSelf(String username, String password) {
        Map<String, String> param = new HashMap<>();
        // Every token-based call below reads the token from CacheUtil at call time, so a later
        // login applies to the next request.
        String token = CacheUtil.getToken();
        param.put("token", token);
        param.put("username", username);
        param.put("password", password);
        return postForBaseResponse(URL_DELETE_SELF, param);
    }

    public static DataResponse<List<ProductData>> getVipList() {
        Map<String, String> param = new HashMap<>();
        String token = CacheUtil.getToken();
        param.put("token", token);
        String url = BASE_URL + URL_VIP_LIST;
        DataResponse<List<ProductData>> result = new DataResponse<>();
        try {
            String response = HttpUtil.post(url, param);
            if (TextUtils.isEmpty(response)) {
                return result.fail("-1", "请求失败");
            }
            DataResponse<List<ProductData>> baseDataResponseBean = GsonUtil.fromJson(response, new TypeToken<DataResponse<List<ProductData>>>() {
            }.getType());
            return baseDataResponseBean;
        } catch (Exception e) {
            e.printStackTrace();
            return result.fail("-2", "网络错误");
        }
    }

    public static DataResponse<ProductData> getZixuninfo() {
        Map<String, String> param = new HashMap<>();
        String token = CacheUtil.getToken();
        param.put("token", token);
        String url = BASE_URL + URL_ZIXUN_INFO;
        DataResponse<ProductData> result = new DataResponse<>();
        try {
            String response = HttpUtil.post(url, param);
            if (TextUtils.isEmpty(response)) {
                return result.fail("-1", "请求失败");
            }
            DataResponse<ProductData> baseDataResponseBean = GsonUtil.fromJson(response, new TypeToken<DataResponse<ProductData>>() {
            }.getType());
            return baseDataResponseBean;
        } catch (Exception e) {
            e.printStackTrace();
            return result.fail("-2", "网络错误");
        }
    }


    /**
     * The product type goes out as a decimal string; for example, 3 becomes "3".
     */
    public static DataResponse<List<ProductData>> getProducts(int producttypeno) {
        Map<String, String> param = new HashMap<>();
        String token = CacheUtil.getToken();
        param.put("token", token);
        param.put("producttypeno", "" + producttypeno);
        String url = BASE_URL + URL_PRODUCT_LIST;
        DataResponse<List<ProductData>> result = new DataResponse<>();
        try {
            String response = HttpUtil.post(url, param);
            if (TextUtils.isEmpty(response)) {
                return result.fail("-1", "请求失败");
            }
            DataResponse<List<ProductData>> baseDataResponseBean = GsonUtil.fromJson(response, new TypeToken<DataResponse<List<ProductData>>>() {
            }.getType());
            return baseDataResponseBean;
        } catch (Exception e) {
            e.printStackTrace();
            return result.fail("-2", "网络错误");
        }
    }

    /**
     * payplatformno is the PayEnum's paycode turned into a string. The SKU, phone and description
     * are sent unchanged.
     */
    public static DataResponse<PayData> pay(String productSku, String contactPhone, PayEnum payEnum, String payDesc) {
        Map<String, String> param = new HashMap<>();
        String token = CacheUtil.getToken();
        param.put("token", token);
        param.put("productsku", productSku);
        param.put("contactphone", contactPhone);
        param.put("payplatformno", "" + payEnum.getPaycode());
        param.put("paydesc", payDesc);
        String url = BASE_URL + URL_PAY;
        DataResponse<PayData> result = new DataResponse<>();
        try {
            String response = HttpUtil.post(url, param);
            if (TextUtils.isEmpty(response)) {
                return result.fail("-1", "请求失败");
            }
            DataResponse<PayData> baseDataResponseBean = GsonUtil.fromJson(response, new TypeToken<DataResponse<PayData>>() {
            }.getType());
            return baseDataResponseBean;
        } catch (Exception e) {
            e.printStackTrace();
            return result.fail("-2", "网络错误");
        }
    }

    public static DataResponse<OrderStatusData> orderStatus(String payorder, PayEnum payEnum) {
        Map<String, String> param = new HashMap<>();
        String token = CacheUtil.getToken();
        param.put("token", token);
        param.put("payorderno", payorder);
        String url = BASE_URL + URL_ORDER_STATUS;
        DataResponse<OrderStatusData> result = new DataResponse<>();
        try {
            String response = HttpUtil.post(url, param);
            if (TextUtils.isEmpty(response)) {
                return result.fail("-1", "请求失败");
            }
            DataResponse<OrderStatusData> baseDataResponseBean = GsonUtil.fromJson(response, new TypeToken<DataResponse<OrderStatusData>>() {
            }.getType());
            return baseDataResponseBean;
        } catch (Exception e) {
            e.printStackTrace();
            return result.fail("-2", "网络错误");
        }
    }

    /**
     * Returns the VIP state for the cached token.
     */
    public static DataResponse<VipInfoData> getvipInfo() {
        Map<String, String> param = new HashMap<>();
        String token = CacheUtil.getToken();
        param.put("token", token);
        String url = BASE_URL + URL_VIP_INFO;
        DataResponse<VipInfoData> result = new DataResponse<>();
        try {
            String response = HttpUtil.post(url, param);
            if (TextUtils.isEmpty(response)) {
                return result.fail("-1", "请求失败");
            }
            DataResponse<VipInfoData> baseDataResponseBean = GsonUtil.fromJson(response, new TypeToken<DataResponse<VipInfoData>>() {
            }.getType());
            return baseDataResponseBean;
        } catch (Exception e) {
            e.printStackTrace();
            return result.fail("-2", "网络错误");
        }
    }

    /**
     * The history list is parsed into RecoverHistoryData items.
     */
    public static DataResponse<List<RecoverHistoryData>> getRecoveryHistory() {
        Map<String, String> param = new HashMap<>();
        String token = CacheUtil.getToken();
        param.put("token", token);
        String url = BASE_URL + URL_RECOVERY_HISTORY;
        DataResponse<List<RecoverHistoryData>> result = new DataResponse<>();
        try {
            String response = HttpUtil.post(url, param);
            if (TextUtils.isEmpty(response)) {
                return result.fail("-1", "请求失败");
            }
            DataResponse<List<RecoverHistoryData>> baseDataResponseBean = GsonUtil.fromJson(response, new TypeToken<DataResponse<List<RecoverHistoryData>>>() {
            }.getType());
            return baseDataResponseBean;
        } catch (Exception e) {
            e.printStackTrace();
            return result.fail("-2", "网络错误");
        }
    }

    /**
     * Sends the pay order number together with the token. The reply is parsed as the resulting
     * VipInfoData.
     */
    public static DataResponse<VipInfoData> transferVip(String payorderno) {
        Map<String, String> param = new HashMap<>();
        String token = CacheUtil.getToken();
        param.put("token", token);
        param.put("payorderno", payorderno);
        String url = BASE_URL + URL_TRANSFER_VIP;
        DataResponse<VipInfoData> result = new DataResponse<>();
        try {
            String response = HttpUtil.post(url, param);
            if (TextUtils.isEmpty(response)) {
                return result.fail("-1", "请求失败");
            }
            DataResponse<VipInfoData> baseDataResponseBean = GsonUtil.fromJson(response, new TypeToken<DataResponse<VipInfoData>>() {
            }.getType());
            return baseDataResponseBean;
        } catch (Exception e) {
            e.printStackTrace();
            return result.fail("-2", "网络错误");
        }
    }

}
