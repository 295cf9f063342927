/*
 * Plain stand-in for Alipay's SDK class com.alipay.sdk.app.PayTask. The real payV2 hands the order
 * to the Alipay app or page and waits for the user; neither exists here, so every payment ends as
 * cancelled by the user (resultStatus "6001") and no money is taken. Only a test may make it answer
 * another status, through setTestResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String STATUS_CANCELLED = "6001";
    private static volatile String testResultStatus = STATUS_CANCELLED;

    /**
     * The activity is ignored here; Alipay's own PayTask uses it to open the payment screen.
     */
    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the status the next payV2 calls answer, e.g. "9000" (paid). null restores
     * "6001".
     */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus == null ? STATUS_CANCELLED : resultStatus;
    }

    /**
     * Answers the keys of Alipay's result map: resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = testResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", STATUS_CANCELLED.equals(status) ? "用户取消" : "");
        return result;
    }
}
