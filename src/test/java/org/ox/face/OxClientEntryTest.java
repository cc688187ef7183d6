/*
 * Drives the one-key login library only through OxClientEntry's static calls, with the SIM
 * operator set by sim and the library started by initSdk. Requests are made in two ways.
 * requestAction returns an int at once: 0 when the action is accepted and a negative code when it
 * is refused. request and next yield the later JSON answer, whose code is "00000" on success. Auth
 * page tests open OxLoginActivity with openAuthPage and act on its views, web bridge tests watch
 * the javascript URLs loaded into a WebView, and await polls a supplier until it gives a non-null
 * value.
 */
package org.ox.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lordarex.sdk.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ox.base.OxAuthLoginActivityCallbacks;
import org.ox.base.OxLoginActivity;
import org.ox.base.OxLoginThemeConfig;
import org.ox.http.util.FileUtil;
import org.ox.log.report.LogReporter;
import org.ox.login.LoginWebDialog;
import org.ox.storage.OxCache;
import org.ox.stub.OxServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The one-key library's jobs through OxClientEntry, as the SDK calls it, against the server and
 * carrier stand-ins; the SIM is set through Robolectric's telephony shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class OxClientEntryTest extends OxTestBase {
    @Test
    public void initReportsInitSdk() throws Exception {
        JSONObject result = initSdk();
        assertEquals("0", result.getString("risk_code"));
        assertEquals(1, OxClientEntry.getSdkInitState());
    }

    @Test
    public void preLoginPrefetchesTheNumber() throws Exception {
        sim(CMCC);
        initSdk();
        assertEquals("00000", request("pre_login", null).getString("code"));
    }

    @Test
    public void oneKeyLoginTokenComesFromTheAuthPage() throws Exception {
        sim(CUCC);
        initSdk();
        List<String> events = new ArrayList<>();
        // The callback is registered before the page opens, so onLayoutCompleted sees the page's
        // first layout.
        OxClientEntry.setAuthLoginActivityCallback(new OxAuthLoginActivityCallbacks() {
            @Override
            public void onLayoutCompleted(Activity activity, View contentView) {
                // The page shows the SIM's number masked: 13812345678 appears as 138****5678, with
                // the first three and last four digits kept.
                events.add("layout " + ((TextView) contentView.findViewById(R.id.umcsdk_mobile_number)).getText());
            }

            @Override
            public void onLayoutError(String errorMessage, Exception e) {
                events.add("error " + e);
            }

            @Override
            public void onClickLoginListener() {
                events.add("click");
            }
        });
        OxLoginThemeConfig theme = new OxLoginThemeConfig();
        // The %s becomes the clause title, which the page turns into a clickable span; with only
        // one clause, span 0 is that title.
        theme.setClauseTextFormat("登录即表明同意%s", new OxLoginThemeConfig.Clause("用户协议", "https://terms.example/user"));
        OxClientEntry.setLoginThemeConfig(theme);

        ActivityController<OxLoginActivity> page = openAuthPage();
        Spanned clauses = (Spanned) ((TextView) page.get().findViewById(R.id.umcsdk_service_checkbox)).getText();
        // The span's onClick needs a view, so the page's decor view is passed in.
        clauses.getSpans(0, clauses.length(), ClickableSpan.class)[0].onClick(page.get().getWindow().getDecorView());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginWebDialog);
        // The dialog's WebView is found by walking its view tree, and it must have loaded the
        // clause's URL.
        assertEquals("https://terms.example/user",
                shadowOf(findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl());
        // The dialog is dismissed so that it is gone before the login button is clicked.
        ShadowDialog.getLatestDialog().dismiss();

        page.get().findViewById(R.id.umcsdk_login_btn).performClick();
        JSONObject result = next("get_onekey_login_token");
        assertEquals("00000", result.getString("code"));
        assertFalse(result.getString("access_token").isEmpty());
        // The events are one layout, then one click, and no layout error.
        assertEquals(List.of("layout 138****5678", "click"), events);
        // The page finishes on its own after the token is delivered, so the test polls for that.
        await(() -> page.get().isFinishing() ? true : null);
    }

    @Test
    public void authPageCancelsOnBackAndClosesOnFinishAuthActivity() throws Exception {
        sim(CUCC);
        initSdk();
        ActivityController<OxLoginActivity> page = openAuthPage();
        page.get().onBackPressed();
        // The back press cancels the login, and the pending get_onekey_login_token request gets
        // 45009.
        assertEquals("45009", next("get_onekey_login_token").getString("code"));
        // The first page is taken through its whole lifecycle before a second page is opened.
        page.pause().stop().destroy();

        ActivityController<OxLoginActivity> second = openAuthPage();
        // This closes the page from outside; the page finishes asynchronously, hence the poll.
        OxClientEntry.finishAuthActivity();
        await(() -> second.get().isFinishing() ? true : null);
    }

    @Test
    public void mobileAuthTokenNeedsNoPage() throws Exception {
        sim(CTCC);
        initSdk();
        JSONObject result = request("get_mobile_auth_token", null);
        assertEquals("00000", result.getString("code"));
        assertFalse(result.getString("access_token").isEmpty());
    }

    @Test
    public void verifyByOnekeyGivesTheNumber() throws Exception {
        sim(CMCC);
        initSdk();
        JSONObject result = request("verify_by_onekey", null);
        assertEquals("00000", result.getString("code"));
        // tel is the number the server holds for the SIM, the same number the auth page shows
        // masked.
        assertEquals("13812345678", result.getString("tel"));
    }

    @Test
    public void otherActionsGoThroughVerifyAction() throws Exception {
        sim(CMCC);
        initSdk();
        JSONObject started = request("verify_by_sms_start", "{\"tel\":\"13900001111\"}");
        assertEquals("00000", started.getString("code"));
        // The server gives the code it sent for that order.
        String smsCode = server.smsCode(started.getString("verify_order_id"));
        // the check carries no order id of its own: VerifyAction adds the one the start returned
        JSONObject checked = request("verify_by_sms_check", "{\"sms_code\":\"" + smsCode + "\"}");
        assertEquals("00000", checked.getString("code"));
        // The number comes back from the start request, since the check carries no tel.
        assertEquals("13900001111", checked.getString("tel"));
    }

    @Test
    public void logFilesAreUploadedWhenTheServerAsksAndOldOnesCleanedBeforeInit() throws Exception {
        // whole seconds, for file systems that keep no milliseconds
        long begin = System.currentTimeMillis() / 1000 * 1000 - 1000;
        // For a clock at 5678 ms, begin is 5000 − 1000 = 4000, one second before the current whole
        // second, so the log files init writes fall inside the range.
        initSdk();
        long end = System.currentTimeMillis();
        File logs = new File(app.getCacheDir(), "oxLog");
        // Init itself writes log files under oxLog in the cache directory.
        assertFalse(FileUtil.getFilesInRange(logs, begin, end).isEmpty());
        // The server now asks for the logs between begin and end, and the dispatch below sends
        // them.
        server.requestLogs(begin, end, "");
        Thread.sleep(1100);
        new LogReporter().onDispatch("debug_log", null, System.currentTimeMillis());
        assertTrue(server.uploadedLogs().stream().anyMatch(line -> line.contains("\"tag_type\"")));
        // The files that were sent are deleted afterwards.
        assertTrue(FileUtil.getFilesInRange(logs, begin, end).isEmpty());

        // With the library stopped, a log folder last modified 5 × 24 × 3600 × 1000 = 432000000 ms
        // before begin is removed by the same kind of dispatch.
        OxClientEntry.deinit();
        File old = new File(logs, "20000101");
        assertTrue(old.mkdirs());
        assertTrue(old.setLastModified(begin - 5 * 24 * 3600 * 1000L));
        new LogReporter().onDispatch("debug_log", null, System.currentTimeMillis());
        assertFalse(old.exists());
    }

    @Test
    public void webBridgeAnswersJsCalls() throws Exception {
        sim(CMCC);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        // Registering the WebView makes the bridge run init_sdk and load its answer into the view
        // as a URL.
        OxWebViewAdapter.getInstance().registerWebView(activity, webView, "app1", "secret1");
        await(() -> loadedUrl(webView, "init_sdk"));
        // Calls from JS carry a request_id, and the answer loaded back into the WebView repeats it
        // along with the code.
        OxWebViewAdapter.getInstance().oxJsCallNative("pre_login", "{\"request_id\":\"r7\"}");
        String url = await(() -> loadedUrl(webView, "pre_login"));
        // The URL also serves as the assertion message, so a failure shows what was loaded.
        assertTrue(url, url.startsWith("javascript:ox_native_to_js(") && url.contains("r7") && url.contains("00000"));
    }

    @Test
    public void failedOneKeyLoginLetsTheNextOneOpenItsPage() throws Exception {
        sim(CTCC);
        initSdk();
        // no activity in front: the Telecom provider cannot open its page
        assertEquals("45032", request("get_onekey_login_token", null).getString("code"));
        // Once an activity exists, the next request opens the page and succeeds, so the failed
        // request left nothing behind that blocks it.
        Robolectric.buildActivity(Activity.class).setup();
        JSONObject result = request("get_onekey_login_token", null);
        assertEquals("00000", result.getString("code"));
        assertEquals("13812345678", OxServer.numberOf(result.getString("access_token")));
    }

    @Test
    public void deinitThenInitAgain() throws Exception {
        sim(CMCC);
        initSdk();
        // deinit returns the init state to 0, and init can then run again.
        OxClientEntry.deinit();
        assertEquals(0, OxClientEntry.getSdkInitState());
        initSdk();
        assertEquals("00000", request("pre_login", null).getString("code"));
    }

    @Test
    public void refusesRequestsBeforeInitAndBadArguments() throws Exception {
        // Negative codes are refusals given at once: -45042 for a request made before init, and
        // -45040 for bad arguments.
        assertEquals(-45042, OxClientEntry.requestAction(param("pre_login", null)));
        assertEquals(-45040, OxClientEntry.init(app, null, notifier));
        // A base context with an empty init body is refused as well.
        assertEquals(-45040, OxClientEntry.init(app.getBaseContext(), param("init_sdk", "{}"), notifier));
        initSdk();
        assertEquals(-45040, OxClientEntry.requestAction(param(null, null)));
    }

    @Test
    public void requestsFailWithoutNetworkOrWithAnUnknownOperator() throws Exception {
        // 31026 is an operator the library does not know, so pre_login answers 65050.
        sim("31026");
        initSdk();
        assertEquals("65050", request("pre_login", null).getString("code"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, pre_login answers 45003; the old network is put back afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("45003", request("pre_login", null).getString("code"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    @Test
    public void requestsThatBothWaitOnARestartAreEachAnswered() throws Exception {
        sim(CMCC);
        initSdk();
        // the session has run out: each request restarts the SDK before it runs
        OxCache.getInstance().putData("active_time", 0L);
        // Both requests are accepted while the restart is pending, and each one later gets its own
        // answer.
        assertEquals(0, OxClientEntry.requestAction(param("pre_login", null)));
        assertEquals(0, OxClientEntry.requestAction(param("pre_login", null)));
        assertEquals("00000", next("pre_login").getString("code"));
        assertEquals("00000", next("pre_login").getString("code"));
    }

    @Test
    public void initKeepsTheServerClockDifferenceInMilliseconds() throws Exception {
        initSdk();
        long timeDiff = (Long) OxCache.getInstance().getData("time_diff");
        // Init stores the server clock difference under time_diff as a Long. The loopback server
        // runs on the same clock as the test, so the difference stays below 60000 ms.
        assertTrue(String.valueOf(timeDiff), Math.abs(timeDiff) < 60 * 1000);
    }

    @Test
    public void getNetworkTypeGivesTheNetworkType() throws Exception {
        initSdk();
        assertEquals("1", OxClientEntry.getNetworkType());
    }

    @Test
    public void webBridgeLetsGoOfADestroyedActivity() throws Exception {
        // Once the helper returns, the activity is reachable from the test only through the weak
        // reference.
        WeakReference<Activity> activity = registerWebViewAndDestroy();
        OxClientEntry.deinit();
        initSdk();
        // Each round runs a garbage collection and polls until the destroyed activity is gone,
        // which needs the bridge to have let go of it after deinit and a new init.
        await(() -> {
            System.gc();
            return activity.get() == null ? true : null;
        });
    }

    /**
     * This is kept in its own method so that no local variable of the test still refers to the
     * activity or its WebView when the reference is checked.
     */
    private WeakReference<Activity> registerWebViewAndDestroy() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        WebView webView = new WebView(controller.get());
        controller.get().setContentView(webView);
        OxWebViewAdapter.getInstance().registerWebView(controller.get(), webView, "app1", "secret1");
        await(() -> loadedUrl(webView, "init_sdk"));
        // The activity is destroyed before returning, so only the library could still be holding
        // it.
        controller.pause().stop().destroy();
        return new WeakReference<>(controller.get());
    }

    /**
     * Returns null until the last loaded URL mentions the action, which keeps await polling.
     */
    private static String loadedUrl(WebView webView, String actionType) {
        String url = shadowOf(webView).getLastLoadedUrl();
        return url != null && url.contains(actionType) ? url : null;
    }

    /**
     * Depth-first search of the view tree: a view that is not a ViewGroup ends the loop at once,
     * and null means no WebView was found.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
