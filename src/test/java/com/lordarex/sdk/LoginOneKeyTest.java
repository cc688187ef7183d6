/*
 * Runs one-key login end to end. The @Before starts an org.ox server holding one app, points the
 * library at it through a system property, and gives the shadow telephony a ready SIM with a
 * number; the @After takes both down. openDialog turns on one-key and TapTap login and waits for
 * SdkConfig to report that one-key setup is done before opening the dialog. With operator 46001
 * the library starts OxLoginActivity, which authPage picks out of the started intents and runs so
 * its buttons can be tapped. With 46000 the test expects a login without that page.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lordarex.sdk.config.SdkConfig;
import com.lordarex.sdk.data.UserSession;
import com.lordarex.sdk.login.dialog.AccountPwdLoginDialog;
import com.lordarex.sdk.login.dialog.OneKeyLoginDialog;
import com.lordarex.sdk.login.dialog.PhoneLoginDialog;
import com.lordarex.sdk.util.ResUtil;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tds.common.entities.AccessToken;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ox.base.OxLoginActivity;
import org.ox.face.OxClientEntry;
import org.ox.stub.OxServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/**
 * One-key login (the init config's "oneKeyLogin") through OneKeyLoginManager, the org.ox library,
 * its server stand-in and a China Unicom SIM, whose auth page is the library's OxLoginActivity, or a China Mobile one.
 */
public class LoginOneKeyTest extends GameTestBase {
    private OxServer oxServer;

    @Before
    public void startOxServer() throws Exception {
        // Port 0 takes any free port, and the property passes the actual port to the library.
        oxServer = OxServer.start(0);
        oxServer.addApp("ep-onekey-app", "ep-onekey-secret");
        System.setProperty("org.ox.server_list_host", "http://127.0.0.1:" + oxServer.getPort());
        // Every test starts with a ready SIM, operator 46001 and this line number; a test may
        // change the operator before it calls openDialog.
        ShadowTelephonyManager sim = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator("46001");
        sim.setLine1Number("13812345678");
    }

    @After
    public void stopOxServer() {
        OxClientEntry.deinit();
        oxServer.stop();
    }

    private OneKeyLoginDialog openDialog() {
        server.setConfig("oneKeyLoginSwitch", true);
        server.setConfig("tapTapLoginSwitch", true);
        server.setConfig("loginType", "oneKeyLogin");
        startGame();
        // startGame waits only for the init log line, so this also waits for SdkConfig to report
        // one-key initialisation before the press.
        waitFor(() -> SdkConfig.getInstance().isOneKeyInitialized());
        press("登录");
        return waitForDialog(OneKeyLoginDialog.class);
    }

    /** Waits for the library to start its auth page (passing over other started activities) and runs it. */
    private ActivityController<OxLoginActivity> authPage() {
        // A one-element array lets the lambda keep the intent it read. Each poll consumes one
        // started intent, so intents for other activities are passed over until OxLoginActivity's
        // appears.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().equals(OxLoginActivity.class.getName()));
        // The page is built from the captured intent, so the activity receives the extras the
        // library sent.
        return Robolectric.buildActivity(OxLoginActivity.class, started[0]).setup();
    }

    /** Waits until the page is told to finish, then ends it. */
    private void closed(ActivityController<OxLoginActivity> page) {
        // The page finishing is the signal to wait for; destroying it afterwards runs the rest of
        // its lifecycle.
        waitFor(() -> page.get().isFinishing());
        page.pause().stop().destroy();
    }

    private void tap(ActivityController<OxLoginActivity> page, String id) {
        // The id is resolved by name and looked up in the page's own views; an unknown id makes
        // findViewById return null and performClick throw.
        page.get().findViewById(ResUtil.getResId(id, "id")).performClick();
    }

    @Test
    public void authPageLoginButtonLogsInWithOneKeyLogin() {
        OneKeyLoginDialog dialog = openDialog();
        // The agreement starts ticked, so the first click unticks it; the one-key button is then
        // refused with a toast and no new dialog, and the second click ticks it again.
        click(dialog, "layAgree");
        click(dialog, "x_login_onekey");
        assertEquals("请同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        click(dialog, "layAgree");
        click(dialog, "x_login_onekey");
        ActivityController<OxLoginActivity> page = authPage();
        // The login button on the page; the game log is awaited before the page is checked for
        // finishing.
        tap(page, "umcsdk_login_btn");
        waitFor(() -> game.log().contains("login: success"));
        closed(page);
        assertFalse(dialog.isShowing());
        assertEquals("oneKeyLogin", UserSession.getCurrentUser().getLoginType());
    }

    @Test
    public void chinaMobileSimLogsInTwiceToTheAccountBoundToItsNumber() {
        // Operator 46000 is set before openDialog, and here the dialog's button leads to a login
        // with no auth page.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator("46000");
        // The account is bound to the SIM's line number, so one-key login must resolve to this
        // account's id.
        String userId = server.addAccount("player01", "abc12345", "13812345678");
        click(openDialog(), "x_login_onekey");
        waitFor(() -> game.log().contains("login: success uid=" + userId));
        press("登出");
        press("登录");
        click(waitForDialog(OneKeyLoginDialog.class), "x_login_onekey");
        // split with limit -1 keeps the trailing empty part, so two occurrences of the line give
        // exactly three parts; this waits for the second login.
        waitFor(() -> game.log().split("login: success uid=" + userId, -1).length == 3);
    }

    @Test
    public void authPageOtherButtonsCloseItAndOpenTheirWay() throws Exception {
        OneKeyLoginDialog dialog = openDialog();
        click(dialog, "x_login_onekey");
        ActivityController<OxLoginActivity> page = authPage();
        // imgAccount, imgSMS and umcsdk_close each finish the page. The first two then open the
        // account and SMS dialogs, and the close logs nothing in.
        tap(page, "imgAccount");
        closed(page);
        AccountPwdLoginDialog account = waitForDialog(AccountPwdLoginDialog.class);

        click(account, "imgOneKey");
        page = authPage();
        tap(page, "imgSMS");
        closed(page);
        PhoneLoginDialog phone = waitForDialog(PhoneLoginDialog.class);

        click(phone, "imgOneKey");
        page = authPage();
        tap(page, "umcsdk_close");
        closed(page);
        assertFalse(game.log().contains("login: success"));

        // a TapTap token kept from an earlier TapTap sign-in
        Field token = TapBootstrap.class.getDeclaredField("currentToken");
        token.setAccessible(true);
        token.set(null, AccessToken.issue());
        click(phone, "imgOneKey");
        page = authPage();
        // With that token set, the page's TapTap button must log in with type taptapLogin and
        // leave every login dialog opened earlier closed.
        tap(page, "imgTapTap");
        waitFor(() -> game.log().contains("login: success"));
        closed(page);
        assertEquals("taptapLogin", UserSession.getCurrentUser().getLoginType());
        for (Dialog shown : new Dialog[]{dialog, account, phone}) {
            assertFalse(shown.isShowing());
        }
    }
}
