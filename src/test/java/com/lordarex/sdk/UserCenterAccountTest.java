/*
 * Drives the user centre's account page and the pages it opens for changing the username,
 * nickname, bound phone and password. openCentre sets up an account, logs in, taps the floating
 * ball and waits until the centre shows that user. The helpers after it find views by resource
 * name on whichever page the fragment holder shows, tap them while letting the main looper run,
 * and wait for toasts. Each change is checked first against the refusals shown as toasts, then
 * against what the account page shows after going back; UserCenterServiceTest reuses these static
 * helpers.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordarex.sdk.dialog.view.BindPhoneView;
import com.lordarex.sdk.dialog.view.ModifyPasswordView;
import com.lordarex.sdk.dialog.view.ModifyPhoneView;
import com.lordarex.sdk.dialog.view.UserCenterDialog;
import com.lordarex.sdk.dialog.view.UserCenterView;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The user centre's account page behind the floating ball, and the profile changes it opens. The
 * static helpers serve the other user-centre tests too.
 */
public class UserCenterAccountTest extends GameTestBase {

    @Test
    public void ballOpensTheAccountPageWhichShowsTheUserAndCopiesItsId() {
        UserCenterDialog centre = openCentre(this, "player01", "secret123", "13800000001");
        String userId = server.userIdOf("player01");
        // ball looks only among the decor view's children, so null here means the ball was taken
        // off while the centre is open.
        assertNull("the ball hides while the centre is open", ball(this));
        assertEquals("player01", text(centre, "txtUserName"));
        assertEquals("player01", text(centre, "txtAccount"));
        // With no nickname set, the page shows a default made from the user id.
        assertEquals("玩家" + userId, text(centre, "txtNickName"));
        assertEquals("13800000001", text(centre, "txtStrPhone"));
        assertEquals(View.VISIBLE, in(centre, "mScroll").getVisibility());
        assertEquals(View.VISIBLE, in(centre, "userImg").getVisibility());

        // A long press on the id row puts the id on the clipboard and shows a toast.
        in(centre, "layUserId").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(userId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        expectToast(this, "已复制剪切板");

        // The outer layout closes the centre, after which the ball is back on the decor view.
        click(centre, "layAll");
        assertFalse(centre.isShowing());
        assertNotNull("closing the centre brings the ball back", ball(this));
    }

    @Test
    public void usernameChangeShowsOnThePageAndTheAccountPage() {
        // A second account already holds the first name tried, so the rename is refused as taken
        // before a free name succeeds.
        server.addAccount("taken01", "secret123", null);
        UserCenterDialog centre = openCentre(this, "player01", "secret123", null);
        tap(centre, "layUserName");
        assertEquals("player01", text(centre, "txtCurrentUserName"));
        // Pressing modify with the field empty is refused by a toast.
        tap(centre, "txtModify");
        expectToast(this, "请输入用户名");
        type(centre, "editUserName", "taken01");
        tap(centre, "txtModify");
        expectToast(this, "用户名已存在");

        type(centre, "editUserName", "renamed01");
        tap(centre, "txtModify");
        expectToast(this, "修改成功");
        assertEquals("renamed01", text(centre, "txtCurrentUserName"));
        // After a successful rename the current name updates in place and the input field is
        // cleared.
        assertEquals("", text(centre, "editUserName"));
        tap(centre, "layBack");
        // The account page's name changes some time after going back, so the test waits for it
        // rather than reading it at once.
        waitFor(() -> "renamed01".equals(text(centre, "txtUserName")));
    }

    @Test
    public void nicknameChangeShowsOnThePageAndTheAccountPage() {
        UserCenterDialog centre = openCentre(this, "player01", "secret123", null);
        tap(centre, "layNickName");
        tap(centre, "txtModify");
        expectToast(this, "请输入昵称");
        type(centre, "editNickName", "勇者小明");
        tap(centre, "txtModify");
        expectToast(this, "修改成功");
        assertEquals("勇者小明", text(centre, "txtCurrentNickName"));
        tap(centre, "layBack");
        waitFor(() -> "勇者小明".equals(text(centre, "txtNickName")));
    }

    @Test
    public void bindPhoneChecksTheNumberAndTheCodeThenShowsTheAccountPage() {
        UserCenterDialog centre = openCentre(this, "player01", "secret123", null);
        assertEquals("未绑定", text(centre, "txtStrPhone"));
        // With no phone bound, the password row sends the player to the binding page with a toast.
        tap(centre, "layPassword");
        expectToast(this, "暂未绑定手机，请先绑定手机号");
        assertTrue(page(centre) instanceof BindPhoneView);
        assertEquals("player01", text(centre, "txtCurrentAccount"));

        tap(centre, "txtSendCode");
        expectToast(this, "请输入手机号码");
        type(centre, "editPhone", "12345");
        tap(centre, "txtSendCode");
        expectToast(this, "手机号码不正确");
        type(centre, "editPhone", "13800000002");
        // Binding with no code is refused even before a code has been requested.
        tap(centre, "txtBindPhone");
        expectToast(this, "请输入验证码");
        tap(centre, "txtSendCode");
        expectToast(this, "获取验证码成功");
        // Once a code has been sent the send button is disabled.
        assertFalse(in(centre, "txtSendCode").isEnabled());
        type(centre, "editVeryCode", "1");
        tap(centre, "txtBindPhone");
        expectToast(this, "验证码错误");

        // lastSmsCode reads the code the server issued for that number, so the correct code can be
        // typed in.
        type(centre, "editVeryCode", server.lastSmsCode("13800000002"));
        tap(centre, "txtBindPhone");
        expectToast(this, "绑定成功");
        assertTrue(page(centre) instanceof UserCenterView);
        // A successful bind returns to the account page, whose phone text updates a little later.
        waitFor(() -> "13800000002".equals(text(centre, "txtStrPhone")));
    }

    @Test
    public void phoneChangeChecksTheOldNumberAndSendsTheCodeToTheNewOne() {
        UserCenterDialog centre = openCentre(this, "player01", "secret123", "13800000001");
        tap(centre, "layPhone");
        assertTrue(page(centre) instanceof ModifyPhoneView);
        type(centre, "editOldPhone", "13800000001");
        // Equal old and new numbers are refused before any code is sent.
        type(centre, "editNewPhone", "13800000001");
        tap(centre, "txtSendCode");
        expectToast(this, "两次输入的手机号不能一致");
        type(centre, "editNewPhone", "13900000002");
        tap(centre, "txtSendCode");
        expectToast(this, "获取验证码成功");
        // The code goes only to the new number; none is recorded for the old one.
        assertNull(server.lastSmsCode("13800000001"));
        String code = server.lastSmsCode("13900000002");

        // A wrong old number is refused even with a valid code, so the old number is checked again
        // when modifying.
        type(centre, "editOldPhone", "13800000009");
        type(centre, "editVeryCode", code);
        tap(centre, "txtModify");
        expectToast(this, "原手机号码不正确");
        type(centre, "editOldPhone", "13800000001");
        tap(centre, "txtModify");
        expectToast(this, "修改成功");
        assertEquals("", text(centre, "editNewPhone"));
        tap(centre, "layBack");
        waitFor(() -> "13900000002".equals(text(centre, "txtStrPhone")));
    }

    @Test
    public void passwordChangeWithTheCodeLetsTheAccountLogInWithTheNewPassword() {
        UserCenterDialog centre = openCentre(this, "player01", "secret123", "13800000001");
        // This account has a phone, so the password row opens the change page directly instead of
        // binding.
        tap(centre, "layPassword");
        assertTrue(page(centre) instanceof ModifyPasswordView);
        tap(centre, "txtModify");
        expectToast(this, "请输入验证码");
        tap(centre, "txtSendCode");
        expectToast(this, "获取验证码成功");
        type(centre, "editVeryCode", server.lastSmsCode("13800000001"));
        type(centre, "editNewPassword", "newpass123");
        // The two new passwords differ in their last character, so the change is refused before
        // the matching pair succeeds.
        type(centre, "editNewPassword2", "newpass124");
        tap(centre, "txtModify");
        expectToast(this, "两次输入的密码不一致");
        type(centre, "editNewPassword2", "newpass123");
        tap(centre, "txtModify");
        expectToast(this, "修改成功");

        press("登出");
        waitFor(() -> game.log().contains("logout"));
        press("登录");
        logIn(this, "player01", "newpass123");
        // Splitting on the success text gives three pieces once it has appeared twice with text
        // after each: the first login and the one with the new password.
        waitFor(() -> game.log().split("login: success").length == 3);
    }

    // ---- Helpers for the user-centre tests ----

    /**
     * Adds the account (phone may be null) unless the test has, starts the game, logs in through
     * the account dialog, taps the floating ball and waits until the account page shows the user.
     */
    static UserCenterDialog openCentre(GameTestBase t, String name, String password, String phone) {
        // userIdOf gives null for an unknown name, and only then is the account added with the
        // given password and phone; otherwise those two arguments go unused.
        String added = t.server.userIdOf(name);
        String userId = added != null ? added : t.server.addAccount(name, password, phone);
        t.startGame();
        t.press("登录");
        logIn(t, name, password);
        // The ball is clicked straight away and ball returns null when none is on the decor view,
        // so the login must be logged as successful first.
        t.waitFor(() -> t.game.log().contains("login: success"));
        ball(t).performClick();
        UserCenterDialog centre = t.waitForDialog(UserCenterDialog.class);
        // The page's fields fill in after the dialog shows, so matching the user id confirms the
        // page has loaded this user.
        t.waitFor(() -> userId.equals(text(centre, "txtUserID")));
        return centre;
    }

    /**
     * Waits for the account dialog, so the caller must have done something that brings it up, such
     * as pressing login.
     */
    static void logIn(GameTestBase t, String name, String password) {
        AccountPwdLoginDialog login = t.waitForDialog(AccountPwdLoginDialog.class);
        type(login, "x_login_username", name);
        type(login, "x_login_userpwd", password);
        click(login, "x_login_go");
    }

    /** The floating ball's view, the image the SDK lays over the game's decor view; null while hidden. */
    static View ball(GameTestBase t) {
        ViewGroup decor = (ViewGroup) t.game.getWindow().getDecorView();
        // Only direct children of the decor view are searched, and the first ImageView among them
        // is returned.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ImageView) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    /** The page the centre shows now. */
    static View page(UserCenterDialog centre) {
        // The centre swaps its pages inside float_fragment, and the page on show is its first
        // child.
        return ((ViewGroup) view(centre, "float_fragment")).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T in(UserCenterDialog centre, String id) {
        // The search covers only the current page, so a view that exists only on another page
        // counts as missing.
        T view = (T) page(centre).findViewById(ResUtil.getResId(id, "id"));
        // Failing here names both the id and the page, rather than leaving a NullPointerException
        // for the caller.
        assertNotNull("no view " + id + " on " + page(centre), view);
        return view;
    }

    static String text(UserCenterDialog centre, String id) {
        return ((TextView) in(centre, id)).getText().toString();
    }

    static void tap(UserCenterDialog centre, String id) {
        in(centre, id).performClick();
        // Idling the main looper runs what the click posted, such as a page swap or a toast,
        // before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The text is set directly on the view, with no key events.
     */
    static void type(UserCenterDialog centre, String id, String value) {
        ((TextView) in(centre, id)).setText(value);
    }

    /** Lays the list out and returns its row at the given position. */
    static View row(AbsListView list, int position) {
        // A list that was never laid out has no children, so it is measured and laid out at a
        // fixed 1080 by 1920 first; position counts from the first child laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    /** The text of one view of a list row. */
    static String field(View row, String id) {
        return ((TextView) row.findViewById(ResUtil.getResId(id, "id"))).getText().toString();
    }

    static void expectToast(GameTestBase t, String text) {
        t.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after a match means the next expectToast cannot be passed by this same toast.
        ShadowToast.reset();
    }
}
