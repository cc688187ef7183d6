/*
 * Tests the SMS login dialog, opened with loginType smsLogin, against EpServer, whose lastSmsCode
 * returns the last code sent to a number. sendCode types the fixed phone, asks for a code, waits
 * for the sent toast and returns that code. The tests cover a successful login and the local
 * checks on phone and code. They also cover a wrong code refused by the server, the agreement tick
 * shown as a colour filter, and the switch to the account dialog.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.login.dialog.PhoneLoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The SMS login dialog (the init config's "smsLogin"). */
public class LoginPhoneTest extends GameTestBase {
    /**
     * The only number these tests send codes to.
     */
    private static final String PHONE = "13900000002";

    private PhoneLoginDialog openDialog() {
        server.setConfig("loginType", "smsLogin");
        startGame();
        press("登录");
        return waitForDialog(PhoneLoginDialog.class);
    }

    private String sendCode(PhoneLoginDialog dialog) {
        type(dialog, "mPhone", PHONE);
        click(dialog, "txtCode");
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return server.lastSmsCode(PHONE);
    }

    @Test
    public void smsLoginWithTheSentCode() {
        PhoneLoginDialog dialog = openDialog();
        String code = sendCode(dialog);
        TextView codeButton = view(dialog, "txtCode");
        // After a code is sent, the code button is disabled and counts down as text of the form
        // (Ns).
        assertFalse(codeButton.isEnabled());
        assertTrue(codeButton.getText().toString().matches("\\(\\d+s\\)"));
        type(dialog, "mVeryCode", code);
        click(dialog, "x_login_go");
        waitFor(() -> game.log().contains("login: success"));
        assertFalse(dialog.isShowing());
        assertEquals("smsLogin", UserSession.getCurrentUser().getLoginType());
    }

    @Test
    public void smsLoginChecksThePhoneTheCodeAndTheAgreement() {
        PhoneLoginDialog dialog = openDialog();
        // With the phone field empty, the code button shows the empty-number toast; the five-digit
        // "12345" then gets the format toast from both buttons.
        click(dialog, "txtCode");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(dialog, "mPhone", "12345");
        click(dialog, "txtCode");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        click(dialog, "x_login_go");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        String code = sendCode(dialog);
        // Once a code has been sent, an empty code field is refused locally.
        click(dialog, "x_login_go");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Chooses a code that must differ from the sent one, so the server answers -1 and the
        // dialog stays open.
        type(dialog, "mVeryCode", code.equals("000000") ? "111111" : "000000");
        click(dialog, "x_login_go");
        waitFor(() -> game.log().contains("login: failed -1 验证码错误"));
        assertTrue(dialog.isShowing());

        // The tick is shown only through the colour filter: primary while ticked, secondary once
        // unticked. It starts ticked, and while unticked the login is refused with the agreement
        // toast.
        ImageView agree = view(dialog, "mAgree");
        assertEquals(tint("#FF7A00"), agree.getColorFilter());
        click(dialog, "mAgree");
        assertEquals(tint("#FFB366"), agree.getColorFilter());
        type(dialog, "mVeryCode", code);
        click(dialog, "x_login_go");
        assertEquals("请同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        click(dialog, "mAgree");
        assertEquals(tint("#FF7A00"), agree.getColorFilter());
        click(dialog, "x_login_go");
        waitFor(() -> game.log().contains("login: success"));
    }

    @Test
    public void accountIconSwitchesToTheAccountDialog() {
        PhoneLoginDialog dialog = openDialog();
        click(dialog, "imgAccount");
        assertFalse(dialog.isShowing());
        waitForDialog(AccountPwdLoginDialog.class);
    }

    /** The server's theme colours: primary "#FF7A00" (ticked), secondary "#FFB366" (not ticked). */
    private static PorterDuffColorFilter tint(String color) {
        // Built the same way as the dialog's filter, so assertEquals passes when colour and mode
        // both match.
        return new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
    }
}
