/*
 * Pays with WeChat through its H5 page. payWithWeChat picks the second entry in the method grid
 * and pays, and waitForPage takes started activities off the queue until one targets WXH5Activity.
 * pressPageButtonAndConfirm builds that activity with Robolectric, checks the URL and Referer its
 * web view loaded, calls the page's platform bridge from another thread and confirms in the
 * follow-up dialog. The test runs from no WeChat installed, to an unpaid order reported as failed,
 * to an order the server marks paid before the button, reported as success.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.lordarex.sdk.floating.pay.pugin.WXH5Activity;
import com.lordarex.sdk.pay.dialog.PayingDialog;
import com.lordarex.sdk.pay.dialog.PaymentCompleteDialog;
import com.lordarex.sdk.pay.dialog.PaymentMethodDialog;
import com.lordarex.sdk.util.ResUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Paying with WeChat H5: the pay page in WXH5Activity, its button, the "payment complete?" dialog and the order query. */
public class PayWeChatH5Test extends GameTestBase {

    /** Picks WeChat in the method dialog and pays. */
    private void payWithWeChat() throws InterruptedException {
        PaymentMethodDialog methods = PayAlipayTest.openMethods(this);
        GridView grid = view(methods, "x_p_paygridview");
        // Clicking the second grid child moves away from the method the Alipay tests get without
        // choosing; the success log below names weixin_h5.
        grid.getChildAt(1).performClick();
        click(methods, "x_p_paybtn2");
    }

    /** The intent of the pay page the SDK started (init's permission request may come first). */
    private Intent waitForPage() {
        // A one-element array lets the lambda hand back the intent it finds, since a captured
        // local must be effectively final.
        Intent[] page = new Intent[1];
        waitFor(() -> {
            // Each call removes the next started activity from the queue, so intents for other
            // activities, such as a permission request, are skipped and dropped.
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(WXH5Activity.class.getName())) {
                page[0] = next;
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** Opens the pay page, checks what it loads and presses its button (on another thread, as the JavaBridge does). */
    private PayingDialog pressPageButtonAndConfirm(Intent intent) throws Exception {
        WXH5Activity page = Robolectric.buildActivity(WXH5Activity.class, intent).setup().get();
        ShadowWebView web = shadowOf(page.<android.webkit.WebView>findViewById(ResUtil.getResId("x_p_u_web_client", "id")));
        String callback = server.baseUrl() + "/easily-plus-server/esdkmobileh5/m_wxcallback.html";
        // The redirect URL is passed as a query value, so it is form-encoded in UTF-8, with its
        // colon and slashes turned into percent escapes.
        assertEquals(server.baseUrl() + "/easily-plus-server/esdkmobileh5/m_wxpay.html?orderId=" + server.lastOrderId()
                + "&redirect_url=" + URLEncoder.encode(callback, StandardCharsets.UTF_8), web.getLastLoadedUrl());
        assertEquals("http://127.0.0.1", web.getLastAdditionalHttpHeaders().get("Referer"));

        WXH5Activity.WxPayCallback platform = (WXH5Activity.WxPayCallback) web.getJavascriptInterface("platform");
        // runAsync runs the bridge method on a pool thread and get blocks until it returns, so the
        // page has already been told to finish when isFinishing is checked.
        CompletableFuture.runAsync(platform::wxPayResult).get();
        assertTrue(page.isFinishing());
        // The result dialog after the complete button follows whether the server holds the order
        // as paid, as the two runs in the test show.
        click(waitForDialog(PaymentCompleteDialog.class), "btn_complete");
        return waitForDialog(PayingDialog.class);
    }

    @Test
    public void weChatPageLeadsToTheOrderQuery() throws Exception {
        startGame();
        logIn("wechat_player", "secret123");
        payWithWeChat();
        // Without the WeChat package the attempt fails with code 1 and a toast, before any page is
        // started.
        waitFor(() -> game.log().contains("pay: failed 1 本机微信未安装"));
        assertEquals("未安装微信，请安装后重试", ShadowToast.getTextOfLatestToast());

        PayAlipayTest.install(this, "com.tencent.mm");
        payWithWeChat();
        PayingDialog result = pressPageButtonAndConfirm(waitForPage());
        // Nothing marked this order paid, so the result is failure and the game gets code -1.
        assertEquals("支付失败 v_icon_recharge_error", PayAlipayTest.textAndIcon(result));
        click(result, "btn_confirm");
        assertTrue(game.log().contains("pay: failed -1 支付失败"));

        payWithWeChat();
        Intent page = waitForPage();
        // The order is marked paid after the page was started but before its button is pressed, so
        // the result after confirming is success.
        server.markPaid(server.lastOrderId());
        result = pressPageButtonAndConfirm(page);
        assertEquals("支付完成 v_icon_recharge_success", PayAlipayTest.textAndIcon(result));
        click(result, "btn_confirm");
        assertTrue(game.log().contains("pay: success {\"orderId\":\"" + server.lastOrderId() + "\",\"payType\":\"weixin_h5\"}"));
    }
}
