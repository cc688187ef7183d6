package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.TextView;

import com.lordarex.sdk.realname.AntiAddictionManager;
import com.lordarex.sdk.realname.RealNameDialog;
import com.lordarex.sdk.realname.RealNameTipsDialog;
import com.lordarex.sdk.realname.RealNameTipsSimpleDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A minor's tips, countdown and refusal, the countdown across background and foreground, and the
 * logout report. The exit-only dialog's button ends the process, so it is never pressed here.
 */
public class AntiAddictionTest extends GameTestBase {
    @After
    public void stopCountdown() {
        // AntiAddictionManager is a singleton, so its timer is stopped after each test to keep a
        // countdown from firing into the next one.
        AntiAddictionManager.getInstance().stopTimer();
    }

    /** Logs a new account in with real-name on and verifies it as a minor who has played these minutes. */
    private String minorWhoPlayed(int minutes) {
        RealNameTest.startWithRealName(this, 0);
        String userId = RealNameTest.login(this, "minor01");
        // The played minutes are set on the server before the form is submitted, so the
        // verification answer already carries them.
        server.setPlayedMinutes(userId, minutes);
        RealNameTest.submit(waitForDialog(RealNameDialog.class), "李四", RealNameTest.MINOR_ID);
        return userId;
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    @Test
    public void minorContinuesAndTheCountdownEndsInTheExitOnlyDialog() {
        // 89 of 90 minutes leaves one minute, which the tips text shows. Pressing btn_cancle keeps
        // playing, and the one-minute countdown then ends in the exit-only dialog.
        minorWhoPlayed(89);
        RealNameTipsDialog tips = waitForDialog(RealNameTipsDialog.class);
        assertEquals("您是未成年用户，今日已游戏89分钟，还可游戏1分钟", text(tips, "txtTipsContent"));

        click(tips, "btn_cancle");
        assertFalse(tips.isShowing());
        waitForDialog(RealNameTipsSimpleDialog.class);
    }

    @Test
    public void minorPastTheLimitGetsTheExitOnlyDialog() {
        // At 90 minutes, the limit itself, the exit-only dialog shows the limit message.
        minorWhoPlayed(90);
        RealNameTipsSimpleDialog dialog = waitForDialog(RealNameTipsSimpleDialog.class);
        assertEquals("您今日累计游戏已满90分钟，根据防沉迷规定，请下线休息", text(dialog, "txtTipsContent"));
    }

    @Test
    public void backgroundStopsTheCountdownAndForegroundStartsItAgain() throws Exception {
        String userId = minorWhoPlayed(30);
        click(waitForDialog(RealNameTipsDialog.class), "btn_cancle");
        // The private timer field is read by reflection. It is set while the countdown runs and
        // null once the activity goes to the background.
        Field timer = AntiAddictionManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNotNull(timer.get(AntiAddictionManager.getInstance()));

        controller.pause().stop();
        assertNull(timer.get(AntiAddictionManager.getInstance()));
        // The server's count is raised to 89 while the game is in the background. Coming back must
        // fetch the count again, and the one-minute countdown then ends in the exit-only dialog.
        server.setPlayedMinutes(userId, 89);
        controller.restart().start().resume();
        waitForDialog(RealNameTipsSimpleDialog.class);
    }

    @Test
    public void logoutSendsRuleTypeZeroAndComingBackChecksNoMore() throws Exception {
        String userId = minorWhoPlayed(30);
        click(waitForDialog(RealNameTipsDialog.class), "btn_cancle");
        press("登出");
        // The test waits until the game has logged the logout and the server holds two rule-type
        // reports: "1" first, then the "0" that logout sends.
        waitFor(() -> game.log().contains("logout") && server.ruleTypes(userId).size() == 2);
        assertEquals(Arrays.asList("1", "0"), server.ruleTypes(userId));

        Thread.sleep(300);
        controller.pause().stop();
        controller.restart().start().resume();
        // After a background and foreground cycle the reports stay at two and no exit-only dialog
        // is the latest one, so a logged-out user is not checked again.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(Arrays.asList("1", "0"), server.ruleTypes(userId));
        assertFalse(ShadowDialog.getLatestDialog() instanceof RealNameTipsSimpleDialog);
    }
}
