// Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK); billing is not rebuilt. Only what the app
// calls (utils/PayUtil). Nothing here grants a purchase.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Every payment ends unpaid: resultStatus "6001" (the user cancelled). */
public class PayTask {
    private static volatile Map<String, String> testResult;

    public PayTask(Activity activity) {
    }

    /** Returns the keys resultStatus, result and memo. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (testResult != null) {
            result.putAll(testResult);
            return result;
        }
        // The real SDK runs Alipay's payment for orderInfo; here both arguments are ignored and
        // cancellation is reported.
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消支付");
        return result;
    }

    /** For tests only: what the next payV2 calls answer; null restores the unpaid answer. */
    public static void setResultForTest(Map<String, String> result) {
        testResult = result;
    }
}
