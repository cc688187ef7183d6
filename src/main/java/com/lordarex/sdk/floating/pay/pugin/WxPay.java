/*
 * Starts a WeChat H5 payment. When WeChat is installed, it opens WXH5Activity with the pay URL, a
 * localised title and the configured referer as intent extras. Otherwise, or if the launch throws,
 * it reports failure code 1 through EPSDK's payFailCallback. The payment result is handled by
 * WXH5Activity, not here.
 */
package com.lordarex.sdk.floating.pay.pugin;

import android.app.Activity;
import android.content.Intent;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.util.AppInstallChecker;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;

public class WxPay {
    public static void pay(Activity activity, String payInfo, String extraInfo) {
        try {
            Logger.info("weixin h5 pay url:" + payInfo);
            if (!AppInstallChecker.isWeixinInstalled(activity)) {
                Logger.error("weixin not installed.");
                ToastUtils.show(ResUtil.getString(ResUtil.getResId("x_p_pay_wx_not_installed", "string")));
                EPSDK.getInstance().payFailCallback(1, "本机微信未安装");
                return;
            }

            Intent intent = new Intent(activity, WXH5Activity.class);
            // With CLEAR_TOP, an existing WXH5Activity in the target task is brought back with the
            // activities above it removed, rather than a second copy stacking on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("title", ResUtil.getString(ResUtil.getResId("x_p_pay_t_wxpay", "string")));
            intent.putExtra("url", payInfo);
            // WXH5Activity rejects an empty referer, so an unset SdkConfig referer ends in its
            // failure path.
            intent.putExtra("referer", SdkConfig.getInstance().getReferer());
            activity.startActivity(intent);
        } catch (Exception e) {
            EPSDK.getInstance().payFailCallback(1, e.getMessage());
            Logger.error(e.getMessage());
            e.printStackTrace();
        }

    }
}
