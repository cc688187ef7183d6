/*
 * Exercises the real-name step that follows login. startWithRealName turns real-name checking and
 * anti-addiction on with a delay and starts the game, login adds an account and signs it in
 * through the account dialog, and submit fills in the form and sends it. The tests check that the
 * form waits for its delay, that a verified adult then sees the after-login notice and no tips
 * dialog, that notices still show without real-name checking, and that empty or malformed input is
 * refused. stopCountdown stops the anti-addiction timer after every test.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lordarex.sdk.dialog.MessageNoticeDialog;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.realname.AntiAddictionManager;
import com.lordarex.sdk.realname.RealNameDialog;
import com.lordarex.sdk.realname.RealNameTipsDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The real-name check after a login, its form's checks and the after-login notices. */
public class RealNameTest extends GameTestBase {
    static final String ADULT_ID = "110105199003071239";
    static final String MINOR_ID = "110105201501011239";

    @After
    public void stopCountdown() {
        // The timer belongs to the AntiAddictionManager singleton, so a countdown started in one
        // test would otherwise still be running in the next.
        AntiAddictionManager.getInstance().stopTimer();
    }

    /** Turns real-name checking and anti-addiction on in the init answer, then starts the game. */
    static void startWithRealName(GameTestBase test, int delaySeconds) {
        test.server.setConfig("realNameSwitch", true);
        test.server.setConfig("antiAddictionSwitch", true);
        test.server.setConfig("realNameDelay", delaySeconds);
        test.startGame();
    }

    /** Logs a new account in through the account-and-password dialog; returns its user id. */
    static String login(GameTestBase test, String userName) {
        // The account gets the fixed password and null for its phone.
        String userId = test.server.addAccount(userName, "abc12345", null);
        test.press("登录");
        AccountPwdLoginDialog dialog = test.waitForDialog(AccountPwdLoginDialog.class);
        type(dialog, "x_login_username", userName);
        type(dialog, "x_login_userpwd", "abc12345");
        click(dialog, "x_login_go");
        // Waiting for this uid in the log ties the success to this account rather than to any
        // earlier login.
        test.waitFor(() -> test.game.log().contains("login: success uid=" + userId));
        return userId;
    }

    /** Fills the real-name form and submits it. */
    static void submit(RealNameDialog dialog, String name, String idNumber) {
        type(dialog, "txtUserName", name);
        type(dialog, "txtUserID", idNumber);
        click(dialog, "btn_confirm");
    }

    @Test
    public void accountWithoutRecordVerifiesAfterDelayAndAdultSeesNotices() throws InterruptedException {
        server.addNotice(7, "开服公告", "欢迎来到新服", "afterLogin", true);
        startWithRealName(this, 3);
        login(this, "player01");

        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With a 3-second delay, advancing the main looper by 2 seconds must not show the form
        // yet; one more second brings it up.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RealNameDialog dialog = waitForDialog(RealNameDialog.class);

        submit(dialog, "张三", ADULT_ID);
        MessageNoticeDialog notice = waitForDialog(MessageNoticeDialog.class);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals("欢迎来到新服", ((TextView) view(notice, "txtContent")).getText().toString());
        // The check covers every dialog shown so far, so no anti-addiction tips dialog appeared at
        // any point after the verification.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof RealNameTipsDialog));
    }

    @Test
    public void afterLoginNoticesShowWithoutRealName() {
        // The game starts without the real-name switch, so the notice shows right after login with
        // no form before it.
        server.addNotice(8, "活动公告", "登录领礼包", "afterLogin", true);
        startGame();
        login(this, "player02");

        MessageNoticeDialog notice = waitForDialog(MessageNoticeDialog.class);
        assertEquals("登录领礼包", ((TextView) view(notice, "txtContent")).getText().toString());
    }

    @Test
    public void formRefusesEmptyFieldsAndShowsTheServersReason() {
        // A delay of 0 brings the form up straight after login.
        startWithRealName(this, 0);
        login(this, "player03");
        RealNameDialog dialog = waitForDialog(RealNameDialog.class);

        // A single space counts as an empty name, so it is refused by toast and the form stays the
        // latest dialog.
        submit(dialog, " ", ADULT_ID);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        submit(dialog, "张三", "");
        assertEquals("请输入真实身份证号码", ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // This number has 17 characters, one fewer than the IDs above; the reason arrives as a
        // toast, so the test waits for it while the form stays open.
        submit(dialog, "张三", "11010519900307123");
        waitFor(() -> "身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
    }
}
