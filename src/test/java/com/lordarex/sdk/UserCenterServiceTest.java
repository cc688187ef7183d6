/*
 * Covers the user centre's other pages, opened through UserCenterAccountTest's helpers: the
 * message list and a single message, the customer-service categories and their answers, account
 * cancellation, the hide-ball switch and logging out. Each test seeds the server as it needs and
 * opens the centre for player01. It then checks pages by their type, list rows through row and
 * field, and outcomes through toasts, the server's accounts, the current session and the game log.
 */
package com.lordarex.sdk;

import static com.lordarex.sdk.UserCenterAccountTest.ball;
import static com.lordarex.sdk.UserCenterAccountTest.expectToast;
import static com.lordarex.sdk.UserCenterAccountTest.field;
import static com.lordarex.sdk.UserCenterAccountTest.in;
import static com.lordarex.sdk.UserCenterAccountTest.openCentre;
import static com.lordarex.sdk.UserCenterAccountTest.page;
import static com.lordarex.sdk.UserCenterAccountTest.row;
import static com.lordarex.sdk.UserCenterAccountTest.tap;
import static com.lordarex.sdk.UserCenterAccountTest.text;
import static com.lordarex.sdk.UserCenterAccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.customer.CustomerFaqView;
import com.lordarex.sdk.customer.HomeView;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.dialog.view.AccountTipsDialog;
import com.lordarex.sdk.dialog.view.CancelAccountView;
import com.lordarex.sdk.dialog.view.MessageListView;
import com.lordarex.sdk.dialog.view.MsgNoticeView;
import com.lordarex.sdk.dialog.view.UserCenterDialog;
import com.lordarex.sdk.dialog.view.UserCenterView;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Messages, customer service, cancelling the account and logging out, from the user centre. */
public class UserCenterServiceTest extends GameTestBase {

    @Test
    public void messagesListNoticesMarkOneReadAndShowItsContent() {
        // The contents are HTML; the message page is expected to show the text with its tags
        // removed.
        server.addNotice(7, "维护公告", "<p>今晚<b>维护</b>两小时</p>", "notPopUp", true);
        server.addNotice(8, "活动公告", "<p>周末双倍</p>", "notPopUp", true);
        UserCenterDialog centre = openCentre(this, "player01", "secret123", null);
        tap(centre, "icoMsg");
        assertTrue(page(centre) instanceof MessageListView);
        // The list fills after the page shows, so the test waits until both rows are there.
        waitFor(() -> ((AbsListView) in(centre, "mListView")).getCount() == 2);
        View first = row(in(centre, "mListView"), 0);
        assertEquals("维护公告", field(first, "txtMsgTitle"));
        assertEquals("未读", field(first, "txtMsgState"));

        // Opening a message marks it read, which shows when the list is displayed again.
        first.performClick();
        assertTrue(page(centre) instanceof MsgNoticeView);
        assertEquals("维护公告", text(centre, "txtTitle"));
        // trim drops the whitespace left around the text rendered from the HTML.
        assertEquals("今晚维护两小时", text(centre, "txtContent").trim());

        tap(centre, "layBack");
        assertTrue(page(centre) instanceof MessageListView);
        waitFor(() -> ((AbsListView) in(centre, "mListView")).getCount() == 2);
        assertEquals("已读", field(row(in(centre, "mListView"), 0), "txtMsgState"));
        // Only the opened notice changes to read; the other one stays unread.
        assertEquals("未读", field(row(in(centre, "mListView"), 1), "txtMsgState"));
        tap(centre, "layBack");
        assertTrue(page(centre) instanceof UserCenterView);
    }

    @Test
    public void messagesBeforeANoticeWithoutContentStillShow() {
        server.addNotice(7, "维护公告", "<p>今晚维护</p>", "notPopUp", true);
        // A notice with null content makes the list's JSON handling fail with a toast, yet the
        // notice before it is still listed.
        server.addNotice(8, "活动公告", null, "notPopUp", true);
        UserCenterDialog centre = openCentre(this, "player01", "secret123", null);
        tap(centre, "icoMsg");
        expectToast(this, "json异常");
        assertEquals(1, ((AbsListView) in(centre, "mListView")).getCount());
        assertEquals("维护公告", field(row(in(centre, "mListView"), 0), "txtMsgTitle"));
    }

    @Test
    public void customerServiceListsEachCategorysQuestionsAndShowsAnAnswer() {
        UserCenterDialog centre = openCentre(this, "player01", "secret123", null);
        // Each pair holds a category's row id and the text its first question's title begins with.
        String[][] categories = {{"layRecharge", "充值问题"}, {"layGift", "礼包问题"}, {"layRealName", "实名问题"},
                {"layLogin", "登录问题"}};
        // layCustomer is found on the dialog rather than on the current page, so click is used
        // here instead of tap.
        click(centre, "layCustomer");
        for (String[] category : categories) {
            assertTrue(page(centre) instanceof HomeView);
            tap(centre, category[0]);
            assertTrue(page(centre) instanceof CustomerFaqView);
            // The questions load after the page shows, and the progress view turning GONE marks
            // them as loaded.
            waitFor(() -> in(centre, "layProgress").getVisibility() == View.GONE);
            View question = row(in(centre, "mListView"), 0);
            assertEquals(category[1] + "怎么办？", field(question, "txtFaqTitle"));
            question.performClick();
            assertEquals(category[1] + "怎么办？", text(centre, "txtTitle"));
            assertEquals(View.VISIBLE, in(centre, "mContent").getVisibility());
            assertEquals("请联系客服QQ群：123456789", text(centre, "mContent").trim());
            tap(centre, "layBack");
            // Going back from an answer stays on the same page, showing the title again and hiding
            // the content view.
            assertEquals(View.VISIBLE, in(centre, "layTitle").getVisibility());
            assertEquals(View.GONE, in(centre, "mContent").getVisibility());
            // The second back returns to the home page, which the loop checks at its top.
            tap(centre, "layBack");
        }

        click(centre, "layAccount");
        // From the account tab, the connect row leads to the same customer-service home page.
        tap(centre, "layConnect");
        assertTrue(page(centre) instanceof HomeView);
    }

    @Test
    public void cancelAccountIsRefusedWithoutABoundPhone() {
        UserCenterDialog centre = openCentre(this, "player01", "secret123", null);
        tap(centre, "layLogOff");
        // Without a bound phone the request is refused by toast, the account page stays and no
        // confirmation dialog appears.
        expectToast(this, "暂未绑定手机号，不可注销");
        assertTrue(page(centre) instanceof UserCenterView);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AccountTipsDialog);
    }

    @Test
    public void cancelAccountWithTheCodeDeletesItLogsOutAndShowsTheLoginDialog() {
        UserCenterDialog centre = openCentre(this, "player01", "secret123", "13800000001");
        tap(centre, "layLogOff");
        AccountTipsDialog confirm = waitForDialog(AccountTipsDialog.class);
        // In this confirmation the exit button is the one that goes on to cancellation.
        assertEquals("去注销", ((TextView) view(confirm, "btn_exit")).getText().toString());
        click(confirm, "btn_exit");
        assertTrue(page(centre) instanceof CancelAccountView);
        assertEquals("13800000001", text(centre, "txtCurrentAccount"));

        tap(centre, "btnCancleAccount");
        expectToast(this, "请输入验证码");
        tap(centre, "txtSendCode");
        expectToast(this, "获取验证码成功");
        type(centre, "editVeryCode", "1");
        tap(centre, "btnCancleAccount");
        expectToast(this, "验证码错误");
        // A wrong code leaves the account on the server.
        assertNotNull(server.userIdOf("player01"));

        type(centre, "editVeryCode", server.lastSmsCode("13800000001"));
        tap(centre, "btnCancleAccount");
        expectToast(this, "注销成功");
        // With the right code the account is gone from the server, the session is cleared, the
        // game logs the logout, the centre closes and the login dialog returns.
        assertNull(server.userIdOf("player01"));
        assertNull(UserSession.getCurrentUser());
        assertTrue(game.log().contains("logout"));
        assertFalse(centre.isShowing());
        waitForDialog(AccountPwdLoginDialog.class);
        // Once no account is logged in, the ball is not put back.
        assertNull("no ball after the account is gone", ball(this));
    }

    @Test
    public void hideBallSwitchKeepsItsStateAndLogOutConfirmsFirst() {
        UserCenterDialog centre = openCentre(this, "player01", "secret123", null);
        tap(centre, "mSwitch");
        // The switch state is kept in the SdkConfig singleton, which is why a newly built dialog
        // shows it checked.
        assertTrue(SdkConfig.getInstance().isSwitchChecked());
        click(centre, "layAll");
        // While the switch is on, closing the centre leaves the ball off the decor view.
        assertNull("a hidden ball stays hidden when the centre closes", ball(this));

        // The ball is hidden and cannot be clicked, so a new dialog is shown directly and the
        // looper is idled to let it build its page.
        UserCenterDialog again = new UserCenterDialog(game);
        again.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Switch) in(again, "mSwitch")).isChecked());
        tap(again, "mSwitch");
        // Turning the switch off again brings the ball back when the centre closes, so the ball
        // can open it once more.
        click(again, "layAll");
        assertNotNull(ball(this));

        ball(this).performClick();
        UserCenterDialog last = waitForDialog(UserCenterDialog.class);
        tap(last, "x_exit_go");
        // Logging out asks first; the cancel button keeps the centre open and nothing is logged.
        click(waitForDialog(AccountTipsDialog.class), "btn_cancle");
        assertTrue(last.isShowing());
        assertFalse(game.log().contains("logout"));
        tap(last, "x_exit_go");
        // The exit button confirms: the game logs the logout, the centre closes and the ball does
        // not return.
        click(waitForDialog(AccountTipsDialog.class), "btn_exit");
        assertTrue(game.log().contains("logout"));
        assertFalse(last.isShowing());
        assertNull("no ball after logging out", ball(this));
    }
}
