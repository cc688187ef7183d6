/*
 * Runs an Alipay payment for a prepared order string and reports the outcome through ApiManager's
 * pay dialog. pay checks that Alipay is installed and switches the Alipay SDK to sandbox when
 * SdkConfig asks for it. It then calls the blocking PayTask.payV2 on a new worker thread. The
 * result map comes back as a what=1 message to the static main-looper handler, which maps the
 * result status to a dialog code. Failures before the thread starts go to EPSDK's payFailCallback
 * with code 1 instead.
 */
package com.lordarex.sdk.floating.pay.pugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.api.ApiManager;
import com.lordarex.sdk.util.AppInstallChecker;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;

import java.util.Map;

public class AliPay {
    /**
     * Bound to the main looper, so showPayDialog runs on the UI thread whichever thread sent the
     * message.
     */
    private static final Handler payHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    PayResult payResult = new PayResult((Map) message.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" shows dialog 1, "6001" is logged and shows dialog 0, and any
                    // other status, null included, shows dialog 2.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ApiManager.getInstance().showPayDialog(1);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Logger.info("支付宝取消支付");
                        ApiManager.getInstance().showPayDialog(0);
                    } else {
                        ApiManager.getInstance().showPayDialog(2);
                    }
            }

        }
    };

    public static void pay(final Activity activity, final String orderInfo) {
        try {
            // Returns after a toast and a failure callback, so no worker thread is started when
            // Alipay is missing.
            if (!AppInstallChecker.isAlipayInstalled(activity)) {
                Logger.error("alipay not installed.");
                ToastUtils.show(ResUtil.getString(ResUtil.getResId("x_p_pay_alipay_not_installed", "string")));
                EPSDK.getInstance().payFailCallback(1, "未安装支付宝");
                return;
            }

            if (SdkConfig.getInstance().isSandbox()) {
                Logger.debug("alipay now in sandbox mode.");
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
            }

            Logger.debug("alipay orderInfo:" + orderInfo);

            Runnable payRunnable = new Runnable() {
                public void run() {
                    // payV2 blocks until the Alipay flow ends, which is why it runs on this thread
                    // rather than the caller's.
                    PayTask alipay = new PayTask(activity);
                    Map result = alipay.payV2(orderInfo, true);
                    Logger.debug("alipay result:" + result.toString());
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    AliPay.payHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            EPSDK.getInstance().payFailCallback(1, e.getMessage());
            Logger.error(e.getMessage());
            e.printStackTrace();
        }

    }
}
