package com.lordarex.sdk.floating.pay.pugin;

import android.app.Activity;
import android.content.Intent;

import com.lordarex.sdk.EPSDK;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.util.AppInstallChecker;
import com.lordarex.sdk.util.ResUtil;
import com.lordarex.sdk.util.ToastUtils;
import com.lordarex.sdk.util.log.Logger;

/**
 * Starts a WeChat H5 payment by opening WXH5Activity with the pay url and the configured referer.
 */
public class WxPay {
    /**
     * The extraInfo argument is not used.
     */
    public static void pay(Activity activity, String payInfo, String extraInfo) {
        try {
            Logger.info("weixin h5 pay url:" + payInfo);
            // Without WeChat installed, the payment fails straight away with a toast and a
            // callback, and nothing is opened.
            if (!AppInstallChecker.isWeixinInstalled(activity)) {
                Logger.error("weixin not installed.");
                ToastUtils.show(ResUtil.getString(ResUtil.getResId("x_p_pay_wx_not_installed", "string")));
                EPSDK.getInstance().payFailCallback(1, "本机微信未安装");
                return;
            }

            Intent wxH5Activity = new Intent(activity, WXH5Activity.class);
            wxH5Activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            wxH5Activity.putExtra("title", ResUtil.getString(ResUtil.getResId("x_p_pay_t_wxpay", "string")));
            wxH5Activity.putExtra("url", payInfo);
            wxH5Activity.putExtra("referer", SdkConfig.getInstance().getReferer());
            activity.startActivity(wxH5Activity);
        } catch (Exception e) {
            EPSDK.getInstance().payFailCallback(1, e.getMessage());
            Logger.error(e.getMessage());
            e.printStackTrace();
        }

    }
}
