/*
 * Checks quick play with the guest account under loginType fastLogin. The first quick play makes
 * the server create guest ep100001, logs it in and shows its password once in the registration
 * tip. After a logout, a second quick play logs in the same uid with no further tip. The second
 * test shows that unticking the agreement blocks quick play, and that the account dialog's quick
 * play link reaches the same guest account.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.login.dialog.FastLoginDialog;
import com.lordarex.sdk.login.dialog.RegisterSuccDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Quick play with the device's guest account (the init config's "fastLogin"). */
public class LoginFastTest extends GameTestBase {

    private FastLoginDialog openDialog() {
        server.setConfig("loginType", "fastLogin");
        startGame();
        press("登录");
        return waitForDialog(FastLoginDialog.class);
    }

    @Test
    public void quickPlayCreatesTheGuestAccountShowsItsPasswordThenReusesIt() {
        FastLoginDialog dialog = openDialog();
        click(dialog, "x_login_fast");
        RegisterSuccDialog tip = waitForDialog(RegisterSuccDialog.class);
        // userIdOf looks the guest up by name on the server, so the log must carry that account's
        // id.
        String uid = server.userIdOf("ep100001");
        assertTrue(game.log().contains("login: success uid=" + uid + " name=ep100001"));
        assertFalse(dialog.isShowing());
        assertEquals("账号：ep100001", ((TextView) view(tip, "register_user")).getText().toString());
        // The shown password is "pw" followed by six digits.
        assertTrue(((TextView) view(tip, "register_pwd")).getText().toString().matches("密码：pw\\d{6}"));
        click(tip, "register_suc");
        assertFalse(tip.isShowing());

        press("登出");
        waitFor(() -> game.log().contains("logout"));
        press("登录");
        click(waitForDialog(FastLoginDialog.class), "x_login_fast");
        String success = "login: success uid=" + uid;
        // The same success line must appear twice, so its first and last indexes differ only after
        // the second login.
        waitFor(() -> game.log().indexOf(success) != game.log().lastIndexOf(success));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(RegisterSuccDialog.class::isInstance).count());
    }

    @Test
    public void quickPlayNeedsTheAgreementAndTheAccountDialogOffersItToo() {
        FastLoginDialog dialog = openDialog();
        click(dialog, "layAgree");
        click(dialog, "x_login_fast");
        assertEquals("请同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        click(dialog, "imgAccount");
        assertFalse(dialog.isShowing());
        click(waitForDialog(AccountPwdLoginDialog.class), "txtFastGame");
        waitForDialog(RegisterSuccDialog.class);
        assertTrue(game.log().contains("login: success uid=" + server.userIdOf("ep100001")));
    }
}
