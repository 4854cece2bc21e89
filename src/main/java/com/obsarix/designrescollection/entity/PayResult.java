package com.obsarix.designrescollection.entity;

import java.util.Map;

/**
 * The map that Alipay's PayTask.payV2 returns. resultStatus "9000" means paid.
 * It does not extend BaseEntity: getResult() here is a String.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
