/*
 * Each step presses a game button by its label, then fills in or clicks views in the dialog the
 * SDK opens. It then pumps the main looper through waitFor until the expected text appears in the
 * game log or the server holds the role. Log searches start at the log length noted before the
 * step, so an earlier line with the same prefix cannot satisfy a later wait. The server is stopped
 * in finally whether the run completes or times out.
 */
package example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lordarex.sdk.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.EpServer;

/**
 * Starts the example game under Robolectric with the SDK's server stand-in on port 18600 (the
 * port that assets/ep_config.properties names) and plays it once: login with the account dialog,
 * role report, a payment that the Alipay stand-in answers with cancel, logout and exit. The game
 * prints each listener call as "[ExampleGame] ...". Its name keeps it out of the test suite; run
 * it with: mvn -B -q test -Dtest=ExampleGameRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleGameRun {
    /**
     * Account added to the server and then typed into the login dialog; the two uses must match.
     */
    private static final String USER = "player01";
    private static final String PASSWORD = "abc12345";

    private ExampleGameActivity game;

    @Test
    public void play() throws Exception {
        EpServer server = EpServer.start(18600);
        server.addAccount(USER, PASSWORD, null);
        System.out.println("[ExampleGameRun] server at " + server.baseUrl() + ", account " + USER + " / " + PASSWORD);
        // Registers a package of this name with Robolectric's package manager, so package queries
        // made during the run find it installed.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        try {
            // setup() takes the activity through create, start and resume, so init is called here;
            // the wait that follows accepts either init outcome.
            ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            game = controller.get();
            waitFor(() -> game.log().contains("init: "));

            // Mark where this step's log lines begin.
            int from = game.log().length();
            press("登录");
            Dialog login = waitForDialog("AccountPwdLoginDialog");
            ((TextView) view(login, "x_login_username")).setText(USER);
            ((TextView) view(login, "x_login_userpwd")).setText(PASSWORD);
            view(login, "x_login_go").performClick();
            waitForLog("login: ", from);

            press("上报角色");
            // game.user() is null unless the login listener succeeded, so this check needs the
            // login step to have passed; the server keys roles by that uid.
            waitFor(() -> server.role(game.user().getUid()) != null);
            System.out.println("[ExampleGameRun] server has role " + server.role(game.user().getUid()).get("roleName"));

            from = game.log().length();
            press("购买 60 钻石");
            // Picks a payment option in the method dialog, then confirms in the paying dialog; the
            // wait accepts any pay result.
            view(waitForDialog("PaymentMethodDialog"), "x_p_paybtn2").performClick();
            view(waitForDialog("PayingDialog"), "btn_confirm").performClick();
            waitForLog("pay: ", from);

            // One start mark serves both logout and exit, since the exit line is written after the
            // logout line.
            from = game.log().length();
            press("登出");
            waitForLog("logout", from);
            press("退出游戏");
            view(waitForDialog("ExitDialog"), "btn_confirm").performClick();
            waitForLog("exit: ", from);
            // Runs the remaining lifecycle so onPause, onStop and onDestroy reach the SDK before
            // the server stops.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** Clicks one of the game's buttons by its text. */
    private void press(String text) {
        // The content frame's first child is the LinearLayout set in onCreate; only its direct
        // children are searched, so the log TextView is passed over.
        ViewGroup root = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        // A label with no matching button fails at once instead of waiting out the timeout.
        throw new IllegalArgumentException("no game button " + text);
    }

    private static View view(Dialog dialog, String id) {
        // Views are found by resource name through ResUtil, so these names must match the SDK's
        // dialog layouts.
        return dialog.findViewById(ResUtil.getResId(id, "id"));
    }

    private Dialog waitForDialog(String simpleName) {
        // Only the newest dialog counts: it must be showing and its class must have exactly this
        // simple name, so an older dialog still on screen does not satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals(simpleName));
        return ShadowDialog.getLatestDialog();
    }

    private void waitForLog(String text, int from) {
        // Searches from the given offset, so only text written after the mark matches.
        waitFor(() -> game.log().indexOf(text, from) >= 0);
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    private void waitFor(java.util.function.BooleanSupplier condition) {
        // 10-second deadline; on timeout the whole game log goes into the failure message.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; game log:\n" + game.log());
            }
            // Running queued main-thread work lets callbacks posted from server threads reach the
            // listeners; the 10 ms sleep gives those threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
