/*
 * Checks the auto-login dialog that appears on the game's second start, after an account login has
 * saved the account. firstStart creates the account and logs in. restartAndLogIn then clears a
 * smaller set of SDK singletons than GameTestBase, starts a new activity and expects the welcome
 * dialog. That dialog logs in by itself after a delay, which the tests pass by idling the main
 * looper for two seconds before waiting for the outcome. The outcomes checked are a tokenLogin
 * success, a switch to the account dialog, an expired-token failure after logout, and a ban
 * dialog.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.dialog.BanDialog;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.login.dialog.AutoLoginDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Auto login with the account saved by the last login, on the game's next start. */
public class LoginAutoTest extends GameTestBase {
    /**
     * Set by firstStart; every later login check compares the game log against it.
     */
    private String uid;

    /** Logs in with account and password in the account dialog. */
    private void logIn(AccountPwdLoginDialog dialog) {
        type(dialog, "x_login_username", "player_one");
        type(dialog, "x_login_userpwd", "secret123");
        click(dialog, "x_login_go");
        waitFor(() -> game.log().contains("login: success uid=" + uid));
    }

    /** Starts the game again with fresh SDK objects (the saved account stays) and opens the auto-login dialog. */
    private AutoLoginDialog restartAndLogIn() throws Exception {
        // Only these four are reset, a smaller set than GameTestBase clears; UserSession is not
        // among them, and the saved account is expected to survive.
        for (String name : new String[]{"EPSDK", "config.SdkConfig", "api.ApiManager", "module.floating.FloatingBall"}) {
            Field field = Class.forName("com.lordarex.sdk." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        startGame();
        press("登录");
        AutoLoginDialog dialog = waitForDialog(AutoLoginDialog.class);
        // The welcome text is the saved user name followed directly by "欢迎回来~".
        assertEquals("player_one欢迎回来~", ((TextView) view(dialog, "txtUserName")).getText().toString());
        return dialog;
    }

    /** The game's first start: a login with account and password, which saves the account. */
    private void firstStart() {
        uid = server.addAccount("player_one", "secret123", null);
        startGame();
        press("登录");
        logIn(waitForDialog(AccountPwdLoginDialog.class));
    }

    @Test
    public void savedTokenLogsInAfterTheDelay() throws Exception {
        firstStart();
        AutoLoginDialog dialog = restartAndLogIn();
        // idleFor moves the looper clock two seconds ahead so the delayed auto login runs; the
        // server reply can still arrive later, hence the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> game.log().contains("login: success uid=" + uid + " name=player_one"));
        assertFalse(dialog.isShowing());
        assertEquals("tokenLogin", UserSession.getCurrentUser().getLoginType());
    }

    @Test
    public void switchAccountOpensTheLoginDialogInstead() throws Exception {
        firstStart();
        AutoLoginDialog dialog = restartAndLogIn();
        // Switching before the delay opens the account dialog. Idling past the delay afterwards
        // must close the auto-login dialog without logging anything in.
        click(dialog, "txtSwitch");
        AccountPwdLoginDialog login = waitForDialog(AccountPwdLoginDialog.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> !dialog.isShowing());
        assertFalse(game.log().contains("login: "));
        logIn(login);
        assertFalse(login.isShowing());
    }

    @Test
    public void aTokenTheServerDropsFailsAndABannedAccountSeesTheBan() throws Exception {
        firstStart();
        // After a logout, the restart's auto login is expected to fail with -1 and the expiry
        // message, both in the log and as a toast.
        press("登出");
        waitFor(() -> game.log().contains("logout"));
        restartAndLogIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> game.log().contains("login: failed -1 登录已过期，请重新登录"));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // After that failure the account dialog opens; logging in again saves the account anew for
        // the ban case.
        logIn(waitForDialog(AccountPwdLoginDialog.class));

        // Once the uid is banned, the next auto login shows the ban dialog with its cause;
        // confirming it leads to the account dialog and logs no success.
        server.ban(uid, "使用外挂", "2099-01-01 00:00:00");
        restartAndLogIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BanDialog ban = waitForDialog(BanDialog.class);
        assertEquals("封禁原因：使用外挂", ((TextView) view(ban, "txtBanCause")).getText().toString());
        click(ban, "btn_confirm");
        waitForDialog(AccountPwdLoginDialog.class);
        assertFalse(game.log().contains("login: success"));
    }
}
