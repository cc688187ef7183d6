package com.lordarex.sdk;

import static com.lordarex.sdk.EpsdkLoginFlowTest.ball;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordarex.sdk.bean.cp.XPayOrder;
import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.http.HttpCallback;
import com.lordarex.sdk.http.HttpRequest;
import com.lordarex.sdk.listener.SDKPayListener;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.widget.ExitDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's other calls: role report, pay's order checks, logout, exit and destroy.
 */
public class EpsdkGameCallsTest extends GameTestBase {

    @Test
    public void commitRoleInfoReachesTheServerOnlyWhenLoggedIn() {
        startGame();
        // Before login the report never reaches the server; a toast says the user is not logged
        // in.
        press("上报角色");
        assertEquals("该用户未登录", ShadowToast.getTextOfLatestToast());

        String uid = logIn("player01", "abc12345");
        press("上报角色");
        // The role arrives asynchronously, so the test polls the server for this user's entry. The
        // values come from the example game's button.
        waitFor(() -> server.role(uid) != null);
        assertEquals("勇者", server.role(uid).get("roleName"));
        assertEquals("s1", server.role(uid).get("serverId"));
    }

    @Test
    public void payRejectsAnEmptyProductIdAZeroPriceAndAnEmptyName() {
        startGame();
        List<String> heard = new ArrayList<>();
        SDKPayListener listener = new SDKPayListener() {
            @Override
            public void onCancle() {
                heard.add("cancel");
            }

            @Override
            public void onSuccess(String msg) {
                heard.add("success");
            }

            @Override
            public void onFailed(int code, String msg) {
                heard.add(code + " " + msg);
            }
        };
        // Each call breaks exactly one rule: an empty product id, a price of 0 or an empty name.
        EPSDK.getInstance().pay(game, order("", 600, "60 钻石"), listener);
        EPSDK.getInstance().pay(game, order("diamond_60", 0, "60 钻石"), listener);
        EPSDK.getInstance().pay(game, order("diamond_60", 600, ""), listener);
        // The list is checked right after the calls with no wait. So the listener must already
        // have heard code 1 with its own message for each call, in call order, and no cancel or
        // success.
        assertEquals(List.of("1 商品ID不能为空", "1 订单金额必须大于0", "1 商品名称不能为空"), heard);
    }

    private static XPayOrder order(String productId, int price, String name) {
        XPayOrder order = new XPayOrder();
        order.setProductId(productId);
        order.setOrderPrice(price);
        order.setProductName(name);
        return order;
    }

    @Test
    public void logoutClearsTheSdkTellsTheGameAndEndsTheToken() {
        startGame();
        // Logout while logged out does not reach the game's listener.
        press("登出");
        assertFalse(game.log().contains("logout"));

        logIn("player01", "abc12345");
        // The token is kept before logout so it can be used again afterwards.
        String token = UserSession.getCurrentUser().getToken();
        assertNotNull(ball(game));
        press("登出");
        assertTrue(game.log().endsWith("logout\n"));
        assertFalse(SdkConfig.getInstance().isLoggedIn());
        assertNull(ball(game));

        // This log line marks the end of the logout exchange with the server; only then is the old
        // token tried.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("SDK退出成功")));
        String[] answer = {null};
        // A direct role report with the old token in the Authorization header should get a body
        // with status 401, which shows the server has ended that session.
        HttpRequest.create().url(server.baseUrl() + "/easily-plus-server/mobile/epsdk/userrole/reportUserRole")
                .headers(Collections.singletonMap("Authorization", token)).params(new HashMap<>())
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(String body) {
                        answer[0] = body;
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        answer[0] = e.toString();
                    }
                });
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"status\":401"));

        // After logout, pressing login opens the account-password dialog again.
        press("登录");
        waitForDialog(AccountPwdLoginDialog.class);
    }

    @Test
    public void onExitShowsTheExitDialogWhoseButtonsReachTheGame() {
        startGame();
        press("退出游戏");
        // btn_cancle reports a cancel and leaves the game running; btn_confirm reports a confirm
        // and finishes the activity.
        click(waitForDialog(ExitDialog.class), "btn_cancle");
        assertTrue(game.log().endsWith("exit: cancelled\n"));
        assertFalse(game.isFinishing());

        press("退出游戏");
        click(waitForDialog(ExitDialog.class), "btn_confirm");
        assertTrue(game.log().endsWith("exit: confirmed\n"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void destroyHidesTheBall() {
        startGame();
        logIn("player01", "abc12345");
        assertNotNull(ball(game));
        // Destroying the activity through its lifecycle removes the floating ball that login
        // showed.
        controller.pause().stop().destroy();
        assertNull(ball(game));
    }
}
