/*
 * Copies the three values out of a payV2 result map when the object is built. A key that is
 * missing from the map leaves its field null.
 */
package com.lordarex.sdk.floating.pay.pugin;

import java.util.Map;

/**
 * The result map of Alipay's PayTask.payV2: resultStatus ("9000" paid, "6001" cancelled), result
 * and memo.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        // The status is kept as text, so callers compare strings such as "9000", not numbers.
        this.resultStatus = rawResult.get("resultStatus");
        this.result = rawResult.get("result");
        this.memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
