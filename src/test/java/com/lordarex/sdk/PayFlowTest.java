/*
 * Covers the ways a purchase ends without paying. exitTips waits for the tips dialog, checks its
 * message and leaves through its exit button. The tests press buy before login, again at once, and
 * then offline; close the method dialog; have the server refuse orders with two codes and then
 * stop; and try to pay as a minor after real-name verification. Each case checks the failure code
 * and message the game logs.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.pay.dialog.PaymentMethodDialog;
import com.lordarex.sdk.pay.dialog.TipsDialog;
import com.lordarex.sdk.realname.RealNameDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Leaving the payment: closing the method dialog, the server's refusals and the checks before any dialog. */
public class PayFlowTest extends GameTestBase {

    private void exitTips(String message) {
        TipsDialog tips = waitForDialog(TipsDialog.class);
        assertEquals(message, ((TextView) view(tips, "txtContentTips")).getText().toString());
        click(tips, "btn_exit");
        assertFalse(tips.isShowing());
    }

    @Test
    public void payBeforeLoginTwiceAndOfflineFails() {
        startGame();
        press("购买 60 钻石");
        // Paying before login fails with code 1 and opens the account dialog, which the next line
        // waits for.
        assertTrue(game.log().contains("pay: failed 1 该用户未登录"));
        waitForDialog(AccountPwdLoginDialog.class);
        // This press comes straight after the first, inside the one-second guard, so it is refused
        // as too frequent rather than as not logged in.
        press("购买 60 钻石");
        assertTrue(game.log().contains("pay: failed 1 操作过于频繁，请稍后再试"));

        // Clearing the active network info makes the check see no connection, which gives both a
        // logged failure and a toast.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press("购买 60 钻石");
        assertTrue(game.log().contains("pay: failed 1 网络连接不可用，请检查网络后重试"));
        assertEquals("网络连接不可用，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheMethodsAndRefusedOrders() throws Exception {
        startGame();
        logIn("flow_player", "secret123");
        PaymentMethodDialog methods = PayAlipayTest.openMethods(this);
        click(methods, "x_p_pay_close");
        assertFalse(methods.isShowing());
        assertTrue(game.log().contains("pay: cancelled"));

        // A refusal with code 5001 reaches the player as a tips dialog carrying the server's
        // message, and the game gets code -1.
        server.refuseOrders(5001, "该商品已下架");
        click(PayAlipayTest.openMethods(this), "x_p_paybtn2");
        exitTips("该商品已下架");
        assertTrue(game.log().contains("pay: failed -1 该商品已下架"));

        // Code 400 is also logged as -1 with the server's message, but no tips dialog is shown for
        // it.
        server.refuseOrders(400, "订单参数错误");
        click(PayAlipayTest.openMethods(this), "x_p_paybtn2");
        waitFor(() -> game.log().contains("pay: failed -1 订单参数错误"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof TipsDialog);

        methods = PayAlipayTest.openMethods(this);
        // Stopping the server after the dialog is already open makes the order request fail, which
        // is logged with the generic order failure message.
        server.stop();
        click(methods, "x_p_paybtn2");
        waitFor(() -> game.log().contains("pay: failed -1 下单失败"));
    }

    @Test
    public void antiAddictionRefusalShowsTheServersMessage() {
        server.setConfig("realNameSwitch", true);
        startGame();
        logIn("minor_player", "secret123");
        RealNameDialog realName = waitForDialog(RealNameDialog.class);
        type(realName, "txtUserName", "李四");
        type(realName, "txtUserID", "110101201501011233");
        click(realName, "btn_confirm");
        waitFor(() -> !realName.isShowing());
        press("购买 60 钻石");
        // The minor's refusal comes as a tips dialog, and the game gets code 1 rather than -1.
        exitTips("根据防沉迷规定，未成年用户暂不支持充值");
        assertTrue(game.log().contains("pay: failed 1 根据防沉迷规定，未成年用户暂不支持充值"));
        // The refusal happens before the method dialog, so that dialog never appears.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentMethodDialog);
    }
}
