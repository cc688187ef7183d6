/*
 * Pays for the example game's 60-diamond item with Alipay. install registers a package with
 * Robolectric's shadow PackageManager, and openMethods waits out the buy guard and returns the
 * method dialog. payAndWaitForResult sets the next PayTask result before pressing the second pay
 * button. textAndIcon joins the result dialog's message with its icon's resource name, so one
 * string checks both. The test takes one logged-in, verified player through the missing-app
 * refusal and then through cancel, success and failure, checking each time the order the server
 * recorded and the line the game logs.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lordarex.sdk.pay.dialog.PayingDialog;
import com.lordarex.sdk.pay.dialog.PaymentMethodDialog;
import com.lordarex.sdk.util.ResUtil;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Paying with Alipay from the example game's buy button, through the method dialog and the result dialog. */
public class PayAlipayTest extends GameTestBase {

    /** Installs an app package (the payment apps are looked up through the PackageManager). */
    static void install(GameTestBase test, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(test.game.getPackageManager()).installPackage(info);
    }

    /** Presses the buy button (after the SDK's 1 s guard) and returns the method dialog. */
    static PaymentMethodDialog openMethods(GameTestBase test) throws InterruptedException {
        // Sleeping just over one second gets a press that follows an earlier one past the guard;
        // PayFlowTest shows a quick second press refused as too frequent.
        Thread.sleep(1100);
        test.press("购买 60 钻石");
        return test.waitForDialog(PaymentMethodDialog.class);
    }

    private PayingDialog payAndWaitForResult(String alipayResult) throws InterruptedException {
        // The result code is set before the click, because the payment picks it up when it runs
        // after that click.
        PayTask.setNextResult(alipayResult);
        click(openMethods(this), "x_p_paybtn2");
        return waitForDialog(PayingDialog.class);
    }

    /** The result dialog's message and the name of its icon. */
    static String textAndIcon(PayingDialog dialog) {
        ImageView icon = view(dialog, "payIcon");
        // getCreatedFromResId gives the drawable's resource id and getResourceEntryName turns it
        // into a name such as v_icon_recharge_error, appended after a space.
        return ((TextView) view(dialog, "txtContentTips")).getText() + " "
                + ResUtil.getApplication().getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void alipayCancelSuccessAndFailureReachTheGame() throws Exception {
        server.setConfig("realNameSwitch", true);
        startGame();
        String uid = logIn("alipay_player", "secret123");
        // With real-name checking switched on, the account is verified on the server before any
        // payment is tried.
        assertEquals("实名认证成功", server.verifyRealName(uid, "张三", "110101199001011237"));

        PaymentMethodDialog methods = openMethods(this);
        assertEquals("6.00", ((TextView) view(methods, "x_p_pay_price")).getText().toString());
        click(methods, "x_p_paybtn2");
        // No Alipay package is installed yet, so this attempt ends with code 1 and a toast, and no
        // result dialog appears.
        waitFor(() -> game.log().contains("pay: failed 1 未安装支付宝"));
        assertEquals("未安装支付宝，请安装后重试", ShadowToast.getTextOfLatestToast());

        install(this, "com.eg.android.AlipayGphone");
        // The code 6001 is traced here to the cancel message with the error icon and to a
        // cancelled line in the game's log.
        PayingDialog result = payAndWaitForResult("6001");
        // The server records the price as a string in hundredths, 600 for the 6.00 shown in the
        // dialog, and payType 1 for this button.
        assertEquals(Map.of("productId", "diamond_60", "productName", "60 钻石", "price", "600", "payType", "1"),
                server.order(server.lastOrderId()));
        assertEquals("支付取消 v_icon_recharge_error", textAndIcon(result));
        click(result, "btn_confirm");
        assertFalse(result.isShowing());
        assertTrue(game.log().contains("pay: cancelled"));

        // Code 9000 leads to the success icon and a success line naming the order and alipay;
        // 4000, below, leads to failure code 1.
        result = payAndWaitForResult("9000");
        assertEquals("支付完成 v_icon_recharge_success", textAndIcon(result));
        click(result, "btn_confirm");
        assertTrue(game.log().contains("pay: success {\"orderId\":\"" + server.lastOrderId() + "\",\"payType\":\"alipay\"}"));

        result = payAndWaitForResult("4000");
        assertEquals("支付失败 v_icon_recharge_error", textAndIcon(result));
        click(result, "btn_confirm");
        assertTrue(game.log().contains("pay: failed 1 支付失败"));
    }
}
