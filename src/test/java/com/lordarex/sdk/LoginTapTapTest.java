/*
 * Drives TapTap login end to end in the example game. openDialog clears the token that
 * TapBootstrap keeps statically, turns the TapTap switch on and makes TapTap the login type in the
 * server's init config, then starts the game, presses login and waits for the TapTap dialog. One
 * test signs in, logs out and signs in again expecting the same uid. The other unticks the
 * agreement to see TapTap refused, then reaches TapTap through the account dialog's icon instead.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.login.dialog.TaptapLoginDialog;
import com.tapsdk.bootstrap.TapBootstrap;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** TapTap login (the init config's "taptapLogin") through the TapTap stand-in. */
public class LoginTapTapTest extends GameTestBase {

    private TaptapLoginDialog openDialog() throws Exception {
        // The token lives in a static field, so a value left by an earlier test would carry over;
        // reflection sets it to null so both tests start with no kept token.
        Field token = TapBootstrap.class.getDeclaredField("currentToken");
        token.setAccessible(true);
        token.set(null, null);
        server.setConfig("tapTapLoginSwitch", true);
        server.setConfig("loginType", "taptapLogin");
        startGame();
        press("登录");
        return waitForDialog(TaptapLoginDialog.class);
    }

    @Test
    public void tapTapLoginSignsInAndTheKeptTokenSignsInTheSameAccountAgain() throws Exception {
        TaptapLoginDialog dialog = openDialog();
        click(dialog, "x_login_taptap");
        waitFor(() -> game.log().contains("login: success"));
        assertFalse(dialog.isShowing());
        String uid = UserSession.getCurrentUser().getUserId();
        assertEquals("taptapLogin", UserSession.getCurrentUser().getLoginType());

        press("登出");
        press("登录");
        click(waitForDialog(TaptapLoginDialog.class), "x_login_taptap");
        String success = "login: success uid=" + uid;
        // indexOf and lastIndexOf differ only when the line appears at least twice, so this waits
        // until the second login has reported the first login's uid.
        waitFor(() -> game.log().indexOf(success) != game.log().lastIndexOf(success));
    }

    @Test
    public void tapTapNeedsTheAgreementAndTheAccountDialogOffersItToo() throws Exception {
        TaptapLoginDialog dialog = openDialog();
        // This click leaves the agreement unticked, which the toast after the TapTap click shows,
        // so that click asks for agreement instead of logging in.
        click(dialog, "layAgree");
        click(dialog, "x_login_taptap");
        assertEquals("请同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        click(dialog, "imgAccount");
        assertFalse(dialog.isShowing());
        AccountPwdLoginDialog account = waitForDialog(AccountPwdLoginDialog.class);
        click(account, "imgTapTap");
        waitFor(() -> game.log().contains("login: success"));
        assertFalse(account.isShowing());
        assertEquals("taptapLogin", UserSession.getCurrentUser().getLoginType());
    }
}
