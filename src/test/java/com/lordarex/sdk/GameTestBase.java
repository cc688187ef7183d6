/*
 * Base for the login tests. Before each test it nulls the SDK's static instance fields by
 * reflection and starts EpServer on port 18600; after each test it stops that server and
 * deinitialises the org.ox client. Subclasses call startGame first, which builds
 * ExampleGameActivity and polls until the game log records init, then act through press, type,
 * click and waitForDialog. Server replies arrive on other threads, so checks go through waitFor,
 * which idles the main looper and sleeps 10 ms at a time for up to 10 seconds.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lordarex.sdk.util.ResUtil;

import example.game.ExampleApp;
import example.game.ExampleGameActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.EpServer;

/**
 * Runs the example game under Robolectric against the SDK's server stand-in, on the port that
 * assets/ep_config.properties names. Each test gets a fresh server and fresh SDK singletons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public abstract class GameTestBase {
    /**
     * A new server is made for each test; subclasses configure it before startGame so that init
     * sees the settings.
     */
    protected EpServer server;
    protected ActivityController<ExampleGameActivity> controller;
    /**
     * Null until startGame runs; waitFor checks for null when it builds its failure message.
     */
    protected ExampleGameActivity game;

    @Before
    public void startServer() throws Exception {
        // Each named class must declare a field called instance, or getDeclaredField throws
        // NoSuchFieldException and the test fails before the server starts.
        for (String name : new String[]{"EPSDK", "config.SdkConfig", "api.ApiManager", "pay.dialog.PayManager",
                "login.ui.OneKeyLoginManager", "realname.AntiAddictionManager", "module.floating.FloatingBall"}) {
            Field field = Class.forName("com.lordarex.sdk." + name).getDeclaredField("instance");
            field.setAccessible(true);
            // The null receiver works only because each field is static, and clearing it means no
            // SDK object carries over from a previous test.
            field.set(null, null);
        }
        server = EpServer.start(18600);
    }

    @After
    public void stopServer() {
        server.stop();
        // Runs after every test, including tests that never use one-key login.
        org.ox.face.OxClientEntry.deinit();
    }

    /** Starts the game (its onCreate calls EPSDK.init) and waits until init has answered. */
    protected ExampleGameActivity startGame() {
        // setup takes the activity through create, start and resume, so onCreate's EPSDK.init has
        // been called by the time it returns and only the reply is still pending.
        controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        game = controller.get();
        // Matches "init: " followed by any result, so a test that needs success asserts that
        // itself.
        waitFor(() -> game.log().contains("init: "));
        return game;
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected void waitFor(BooleanSupplier condition) {
        // Deadline of 10000 ms. The condition is checked after each idle, so a condition that
        // already holds returns after a single pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main thread before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked exception rather than being
                // swallowed.
                throw new IllegalStateException(e);
            }
        }
        // The message includes the game log and the latest toast, to show what the SDK last
        // reported.
        fail("timed out; game log: " + (game == null ? "" : game.log()) + " toast: " + ShadowToast.getTextOfLatestToast());
    }

    protected <T extends Dialog> T waitForDialog(Class<T> type) {
        // Both parts must hold: the latest dialog has the type and is still showing. A dialog that
        // was shown and then dismissed does not count, and neither does an older dialog of the
        // type once a newer one has opened.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Dialog dialog, String id) {
        // The id is resolved by name through ResUtil, so a misspelt name finds no view and fails
        // below with that name. Because the cast is unchecked, a wrong view type only fails where
        // the caller uses the view.
        T view = (T) dialog.findViewById(ResUtil.getResId(id, "id"));
        assertNotNull("no view " + id, view);
        return view;
    }

    protected static void click(Dialog dialog, String id) {
        View view = view(dialog, id);
        view.performClick();
        // Idling after the click runs whatever the click posted, such as dismissals or toasts,
        // before the caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Dialog dialog, String id, String text) {
        TextView view = view(dialog, id);
        // No looper idle here; anything setText posts runs at the next click or waitFor.
        view.setText(text);
    }

    /** Makes an account on the server and logs in with it through the account dialog; returns its user id. */
    protected String logIn(String userName, String password) {
        // The account is created with no phone. This method expects the button to open the account
        // dialog, so it only works when the server's loginType leads there.
        String uid = server.addAccount(userName, password, null);
        press("登录");
        Dialog login = waitForDialog(com.lordarex.sdk.login.dialog.AccountPwdLoginDialog.class);
        type(login, "x_login_username", userName);
        type(login, "x_login_userpwd", password);
        click(login, "x_login_go");
        // Waits for success only, so a failed login times out with the log in the failure message.
        waitFor(() -> game.log().contains("login: success"));
        return uid;
    }

    /** Clicks one of the game's own buttons by its text. */
    protected void press(String text) {
        // Only the direct children of the content view's first child are searched, so the game's
        // buttons must sit in that one layout.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof android.widget.Button && text.equals(((android.widget.Button) child).getText().toString())) {
                child.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no button's text equals the given text exactly.
        fail("no game button " + text);
    }
}
