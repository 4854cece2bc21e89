// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the SDK is not served).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay cannot be reached here, so a payment answers unpaid: resultStatus "6001" (cancelled).
 * The status has no setter; only test code in this package can make it answer "9000" (paid).
 */
public class PayTask {

    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Answers with the keys the SDK uses: resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(resultStatus) ? "" : "支付宝不可用，支付已取消");
        return result;
    }
}
