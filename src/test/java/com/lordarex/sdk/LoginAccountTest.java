/*
 * Covers the account and password dialog against EpServer. The tests check a successful login and
 * what it stores in UserSession, the local rules for user name and password, the agreement tick,
 * and the agreement pages. They also check the clear and show-password controls, the switch to SMS
 * login, and the password reset by phone. Rule failures are read from the latest toast as soon as
 * the click returns, while server answers are awaited through the game log or a toast.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.floating.ui.XWebViewActivity;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.login.dialog.FindPwdByPhoneDialog;
import com.lordarex.sdk.login.dialog.PhoneLoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The account and password dialog (the init config's "normalLogin") and the password reset by phone. */
public class LoginAccountTest extends GameTestBase {
    /**
     * The phone bound to the account in the tests that create one; the reset test sends its code
     * to this number.
     */
    private static final String PHONE = "13800000001";

    private AccountPwdLoginDialog openDialog() {
        // Both URLs are set before startGame so init receives them; the agreement-pages test
        // expects exactly these values.
        server.setConfig("userAgreementUrl", "http://127.0.0.1/terms");
        server.setConfig("privacyPolicyUrl", "http://127.0.0.1/privacy");
        startGame();
        press("登录");
        return waitForDialog(AccountPwdLoginDialog.class);
    }

    private void login(AccountPwdLoginDialog dialog, String userName, String password) {
        type(dialog, "x_login_username", userName);
        type(dialog, "x_login_userpwd", password);
        // No wait here; callers either read a toast the click set or wait on the game log
        // themselves.
        click(dialog, "x_login_go");
    }

    @Test
    public void accountLoginClosesTheDialogTellsTheGameAndSavesTheAccount() {
        String uid = server.addAccount("player_one", "secret123", PHONE);
        AccountPwdLoginDialog dialog = openDialog();
        login(dialog, "player_one", "secret123");
        // uid comes from addAccount, so the log must carry the server's id for this account.
        waitFor(() -> game.log().contains("login: success uid=" + uid + " name=player_one"));
        assertFalse(dialog.isShowing());
        assertEquals("player_one", UserSession.getCurrentUser().getUserName());
        // After a login, UserSession holds the user with login type normalLogin.
        assertEquals("normalLogin", UserSession.getCurrentUser().getLoginType());
    }

    @Test
    public void accountLoginChecksTheRulesThePasswordAndTheAgreement() {
        server.addAccount("player_one", "secret123", PHONE);
        AccountPwdLoginDialog dialog = openDialog();
        // "Player" breaks the user-name rule stated in the toast: it has an upper-case letter and
        // only 6 characters. The toast is already set when click returns.
        login(dialog, "Player", "secret123");
        assertEquals("用户名只能包含小写字符，数字或下划线，且长度大于6位小于20位", ShadowToast.getTextOfLatestToast());
        // "12345678" has no letter, which the password rule in the toast requires.
        login(dialog, "player_one", "12345678");
        assertEquals("密码必须包含字母，且长度大于8位小于20位", ShadowToast.getTextOfLatestToast());
        // "wrong1234" passes both local rules and so goes to the server, which answers -1; the
        // dialog stays open for another try.
        login(dialog, "player_one", "wrong1234");
        waitFor(() -> game.log().contains("login: failed -1 用户名或密码错误"));
        assertTrue(dialog.isShowing());

        // The agreement starts ticked, since the earlier login was not refused, so this click
        // unticks it.
        click(dialog, "layAgree");
        login(dialog, "player_one", "secret123");
        assertEquals("请同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        // txtFastGame, quick play from the account dialog, is refused by the same agreement check.
        click(dialog, "txtFastGame");
        assertEquals("请同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertFalse(game.log().contains("login: success"));
    }

    @Test
    public void accountDialogPagesClearAndShowPassword() {
        AccountPwdLoginDialog dialog = openDialog();
        // Each agreement text starts XWebViewActivity with a title and the URL set in openDialog.
        // getNextStartedActivity consumes the intent it returns, so the second call sees only the
        // privacy page.
        click(dialog, "txtUserXY");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(XWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("title"));
        assertEquals("http://127.0.0.1/terms", page.getStringExtra("url"));
        click(dialog, "txtUserYS");
        page = shadowOf(game).getNextStartedActivity();
        assertEquals("隐私政策", page.getStringExtra("title"));
        assertEquals("http://127.0.0.1/privacy", page.getStringExtra("url"));

        type(dialog, "x_login_username", "player_one");
        // The clear icon is visible once the name field has text, and clicking it empties the
        // field.
        assertEquals(View.VISIBLE, view(dialog, "imgClear").getVisibility());
        click(dialog, "imgClear");
        assertEquals("", ((TextView) view(dialog, "x_login_username")).getText().toString());

        EditText password = view(dialog, "x_login_userpwd");
        type(dialog, "x_login_userpwd", "secret123");
        click(dialog, "imgEye");
        // imgEye switches the field between the visible-password and password input types, so two
        // clicks return it to where it started.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(dialog, "imgEye");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // imgSMS closes the account dialog and opens the SMS login dialog.
        click(dialog, "imgSMS");
        assertFalse(dialog.isShowing());
        waitForDialog(PhoneLoginDialog.class);
    }

    @Test
    public void forgotPasswordResetsItByPhoneAndTheAccountLogsInWithTheNewOne() {
        String uid = server.addAccount("player_one", "secret123", PHONE);
        AccountPwdLoginDialog dialog = openDialog();
        // Going back from the reset dialog must return to the account dialog, and its forget link
        // must work again afterwards.
        click(dialog, "x_forgetpwd");
        FindPwdByPhoneDialog reset = waitForDialog(FindPwdByPhoneDialog.class);
        click(reset, "img_back");
        click(waitForDialog(AccountPwdLoginDialog.class), "x_forgetpwd");
        reset = waitForDialog(FindPwdByPhoneDialog.class);

        // "1380000" has only 7 digits, so the format toast is set within the click.
        type(reset, "mPhone", "1380000");
        click(reset, "txtCode");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(reset, "mPhone", PHONE);
        click(reset, "txtCode");
        // The sent toast comes only after the server answers, so the test waits for it; the code
        // button is then disabled and counts down as text of the form (Ns).
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        TextView codeButton = view(reset, "txtCode");
        assertFalse(codeButton.isEnabled());
        assertTrue(codeButton.getText().toString().matches("\\(\\d+s\\)"));

        // Chooses a code that must differ from the one sent: "111111" if the server sent "000000",
        // and "000000" otherwise.
        type(reset, "mVeryCode", "000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        type(reset, "txtNewPwd", "newpass123");
        click(reset, "x_findpwd_showpwd");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) view(reset, "txtNewPwd")).getInputType());
        click(reset, "btnLogin");
        // The server rejects the wrong code and the reset dialog stays open.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reset.isShowing());

        // With the sent code, the reset closes its dialog and reopens the account dialog, where
        // the new password must log in the same uid.
        type(reset, "mVeryCode", server.lastSmsCode(PHONE));
        click(reset, "btnLogin");
        AccountPwdLoginDialog again = waitForDialog(AccountPwdLoginDialog.class);
        assertFalse(reset.isShowing());
        login(again, "player_one", "newpass123");
        waitFor(() -> game.log().contains("login: success uid=" + uid));
    }
}
