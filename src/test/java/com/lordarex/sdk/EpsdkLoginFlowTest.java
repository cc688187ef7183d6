/*
 * Drives the example game's login button under the server settings that decide what opens first,
 * and checks which dialog appears or what a successful login leaves behind. Each test configures
 * the EpServer from GameTestBase before startGame, because the game reads that config while it
 * initialises. It then presses the button and waits until the expected dialog is the latest one
 * showing. The one-key case also needs a second OxServer, whose address goes into a system
 * property that a finally block clears.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.dialog.MessageNoticeDialog;
import com.lordarex.sdk.dialog.UpdateDialog;
import com.lordarex.sdk.dialog.view.UserCenterDialog;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.login.dialog.AutoLoginDialog;
import com.lordarex.sdk.login.dialog.FastLoginDialog;
import com.lordarex.sdk.login.dialog.OneKeyLoginDialog;
import com.lordarex.sdk.login.dialog.PhoneLoginDialog;
import com.lordarex.sdk.login.dialog.TaptapLoginDialog;

import org.junit.Test;
import org.ox.stub.OxServer;

/**
 * The game's login button: the dialog that EPSDK.login opens, and what a login brings.
 */
public class EpsdkLoginFlowTest extends GameTestBase {

    @Test
    public void loginOpensTheDialogOfTheServersLoginType() throws Exception {
        // Set up for the loop's last row, oneKeyLogin. Port 0 lets the server take any free port,
        // which getPort reads back for the property below.
        OxServer oneKeyServer = OxServer.start(0);
        oneKeyServer.addApp("ep-onekey-app", "ep-onekey-secret");
        System.setProperty("org.ox.server_list_host", "http://127.0.0.1:" + oneKeyServer.getPort());
        // Each row pairs a loginType value with the config switch set true beside it. Index i must
        // match the dialog class at the same index in dialogs, so both arrays have to keep the
        // same order and length.
        String[][] types = {{"normalLogin", "accountLoginSwitch"}, {"smsLogin", "smsLoginSwitch"},
                {"fastLogin", "fastLoginSwitch"}, {"taptapLogin", "tapTapLoginSwitch"}, {"oneKeyLogin", "oneKeyLoginSwitch"}};
        Class<?>[] dialogs = {AccountPwdLoginDialog.class, PhoneLoginDialog.class, FastLoginDialog.class,
                TaptapLoginDialog.class, OneKeyLoginDialog.class};
        try {
            // Each round builds a fresh activity but not fresh SDK singletons, which only the
            // @Before in GameTestBase clears.
            for (int i = 0; i < types.length; i++) {
                server.setConfig("loginType", types[i][0]);
                server.setConfig(types[i][1], true);
                startGame();
                // The match is exact, so init must have logged success and nothing else before the
                // button is pressed.
                assertEquals("init: success\n", game.log());
                press("登录");
                // asSubclass is needed because dialogs is a Class<?> array, while waitForDialog
                // takes a class of some Dialog subtype; a non-dialog entry would throw
                // ClassCastException here.
                waitForDialog(dialogs[i].asSubclass(Dialog.class));
            }
        } finally {
            // This runs even when an assertion fails, so the ox host does not carry over into
            // later tests in the same JVM.
            System.clearProperty("org.ox.server_list_host");
            oneKeyServer.stop();
        }
    }

    @Test
    public void aGameBehindTheServersVersionGetsTheUpdateDialogFirst() {
        server.setConfig("updateSwitch", true);
        // The server reports version 1.2.0, so the update dialog is shown on the press, and
        // btn_later then leads on to the account dialog.
        server.setVersion("1.2.0", "http://127.0.0.1/game.apk", false, "修复问题", "com.lordarex.sdk");
        startGame();
        press("登录");
        UpdateDialog update = waitForDialog(UpdateDialog.class);
        click(update, "btn_later");
        waitForDialog(AccountPwdLoginDialog.class);
    }

    @Test
    public void aServerVersionWithALetterGoesOnToTheLoginDialog() {
        server.setConfig("updateSwitch", true);
        // With a version such as 1.0.0-beta, the account dialog must be the latest showing dialog
        // right after the press.
        server.setVersion("1.0.0-beta", "http://127.0.0.1/game.apk", false, "测试版", "com.lordarex.sdk");
        startGame();
        press("登录");
        waitForDialog(AccountPwdLoginDialog.class);
    }

    @Test
    public void aBeforeLoginNoticeShowsAndThenTheLoginDialog() {
        // A notice placed at beforeLogin shows on the press, and confirming it continues to the
        // account dialog.
        server.addNotice(1, "停服公告", "<p>今晚维护</p>", "beforeLogin", false);
        startGame();
        press("登录");
        MessageNoticeDialog notice = waitForDialog(MessageNoticeDialog.class);
        click(notice, "btn_confirm");
        waitForDialog(AccountPwdLoginDialog.class);
    }

    @Test
    public void aSavedAccountGetsTheAutoLoginDialog() {
        // The account is saved before startGame so it is already stored when the game starts; it
        // is saved under the id addAccount returned, with login type normalLogin.
        UserSession.saveUser(server.addAccount("player01", "abc12345", null), "player01", "t", "normalLogin", "玩家");
        startGame();
        press("登录");
        waitForDialog(AutoLoginDialog.class);
    }

    @Test
    public void aLoginReachesTheGameAndTheBallOpensTheUserCentre() {
        startGame();
        // No floating ball exists before login, so ball finds no ImageView in the decor view and
        // returns null.
        assertNull(ball(game));
        String uid = logIn("player01", "abc12345");
        // The log is compared exactly, so login must add only this one line after the init line.
        assertEquals("init: success\nlogin: success uid=" + uid + " name=player01\n", game.log());
        assertEquals(uid, game.user().getUid());
        // A click on the ball must open the user centre dialog.
        ball(game).performClick();
        waitForDialog(UserCenterDialog.class);
    }

    /** The floating ball: the ImageView that FloatingBall lays over the game's window, or null. */
    static ImageView ball(Activity game) {
        // Only the decor view's direct children are searched, and the first ImageView found is
        // returned; a nested ImageView would give null.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ImageView) {
                return (ImageView) decor.getChildAt(i);
            }
        }
        return null;
    }
}
