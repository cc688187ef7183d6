package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;

import example.game.ExampleGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * EPSDK.init from the example game's onCreate, against the server stand-in.
 */
public class EpsdkInitTest extends GameTestBase {

    @Test
    public void initSucceedsAndTheInitListenerHearsIt() {
        startGame();
        assertEquals("init: success\n", game.log());
    }

    @Test
    public void aStatus400ShowsTheServerMessageGivesOnFailed4AndLoginRunsInitAgain() {
        server.failInit(400, "游戏维护中");
        // The activity is built directly here, and the test waits for the toast with the server's
        // message before checking the log.
        controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        game = controller.get();
        waitFor(() -> "游戏维护中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("init: failed 4 游戏维护中\n", game.log());

        // With the failure cleared, pressing login runs init again and reaches the login dialog.
        server.failInit(0, null);
        press("登录");
        waitForDialog(AccountPwdLoginDialog.class);
    }

    @Test
    public void aLoginWhoseInitAgainFailsTellsTheLoginListener() {
        server.failInit(500, "服务器繁忙");
        startGame();
        press("登录");
        waitFor(() -> game.log().contains("login: "));
        // Both listeners hear the same code 4 and server message, init first and then login.
        assertEquals("init: failed 4 服务器繁忙\nlogin: failed 4 服务器繁忙\n", game.log());
    }

    @Test
    public void anotherStatusGivesOnFailed4WithTheServerMessage() {
        server.failInit(500, "服务器繁忙");
        startGame();
        assertEquals("init: failed 4 服务器繁忙\n", game.log());
    }

    @Test
    public void aGameConfigWithoutDebugSwitchGivesOnFailed3() {
        // Removing debugSwitch from the game config makes init fail with code 3 and the
        // missing-config message.
        server.setConfig("debugSwitch", null);
        startGame();
        assertEquals("init: failed 3 游戏登录配置不存在，请先配置游戏登录\n", game.log());
    }

    @Test
    public void noNetworkGivesOnFailed4AndTheNoNetworkToast() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network stands for no connection before the game starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startGame();
        assertEquals("init: failed 4 初始化失败，网络异常\n", game.log());
        assertEquals(app.getString(R.string.x_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNullListenerStopsInitWithTheParameterToast() {
        startGame();
        // A second init with a null listener is refused with the parameter toast. The log keeps
        // only the first success, and the loginListener from the first init is not cleared.
        EPSDK.getInstance().init(game, ExampleGameActivity.APP_ID, ExampleGameActivity.MASTER_ID, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(R.string.x_init_param_error), ShadowToast.getTextOfLatestToast());
        assertEquals("init: success\n", game.log());
        assertNotNull(EPSDK.getInstance().loginListener);
    }
}
