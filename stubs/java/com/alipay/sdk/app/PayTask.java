// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): there is no Alipay app here, so payV2
// answers unpaid (resultStatus "6001", the user left) unless a test's own call to setNextResult
// sets the next answer, which is used once.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "6001";
    private static String nextResult = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus of the next payV2 (e.g. "9000" paid).
     */
    public static synchronized void setNextResult(String resultStatus) {
        nextResult = resultStatus;
    }

    private static synchronized String takeNextResult() {
        String status = nextResult;
        nextResult = UNPAID;
        return status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = takeNextResult();
        boolean paid = "9000".equals(status);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", paid ? orderInfo : "");
        result.put("memo", (EnvUtils.isSandBox() ? "[sandbox] " : "") + (paid ? "支付成功" : UNPAID.equals(status) ? "用户取消" : "支付失败"));
        return result;
    }
}
