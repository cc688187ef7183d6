/*
 * Gives each Robolectric test a local OxServer and a ready SIM. The server is started and
 * registered for app1/secret1 by the first setUp only, and the system property points the library
 * at its port. Helpers call OxClientEntry and then wait for the answer, which the library hands to
 * notifier. notifier appends each answer to the results queue, and next takes them off in order
 * through await. tearDown calls deinit after every test.
 */
package org.ox.face;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.ox.base.OxLoginActivity;
import org.ox.base.OxNotifier;
import org.ox.base.OxRequestParam;
import org.ox.base.OxRequestResult;
import org.ox.stub.OxServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * What the one-key library's tests share: the server stand-in (started once), a ready SIM, init
 * and requests through OxClientEntry, the auth page, and waiting on the library's threads.
 */
public abstract class OxTestBase {
    /**
     * Operator codes passed to sim() to choose which carrier the SIM reports.
     */
    static final String CMCC = "46000";
    static final String CTCC = "46003";
    static final String CUCC = "46001";
    /**
     * Static, because JUnit makes a new instance for each test while the server must outlive them.
     */
    static OxServer server;
    /**
     * Unbounded queue, so add never blocks the library thread that delivers a result.
     */
    final BlockingQueue<OxRequestResult> results = new LinkedBlockingQueue<>();
    final OxNotifier notifier = results::add;
    Application app;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            // The URL below takes the port from getPort() rather than the 0 passed here.
            server = OxServer.start(0);
            server.addApp("app1", "secret1");
            // Must be set before any init, since the library reads its server list host from it.
            System.setProperty("org.ox.server_list_host", "http://127.0.0.1:" + server.getPort());
        }
        app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setLine1Number("13812345678");
    }

    @After
    public void tearDown() {
        OxClientEntry.deinit();
    }

    void sim(String operator) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(operator);
    }

    JSONObject initSdk() throws Exception {
        String data = "{\"app_id\":\"app1\",\"app_secret\":\"secret1\"}";
        // A return of 0 only means the request was accepted; the result comes later on notifier
        // and must carry code "00000".
        assertEquals(0, OxClientEntry.init(app, param("init_sdk", data), notifier));
        JSONObject result = next("init_sdk");
        assertEquals("00000", result.getString("code"));
        return result;
    }

    JSONObject request(String actionType, String data) throws Exception {
        assertEquals(0, OxClientEntry.requestAction(param(actionType, data)));
        return next(actionType);
    }

    ActivityController<OxLoginActivity> openAuthPage() throws Exception {
        // Null data; the library is expected to start OxLoginActivity, which await catches through
        // getNextStartedActivity.
        assertEquals(0, OxClientEntry.requestAction(param("get_onekey_login_token", null)));
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(OxLoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume so tests can press its
        // views.
        return Robolectric.buildActivity(OxLoginActivity.class, intent).setup();
    }

    static OxRequestParam param(String actionType, String data) {
        OxRequestParam param = new OxRequestParam();
        param.setActionType(actionType);
        param.setStrData(data);
        return param;
    }

    JSONObject next(String actionType) throws Exception {
        OxRequestResult result = await(results::poll);
        // Results must come in request order; an answer for another action fails here and is not
        // skipped.
        assertEquals(actionType, result.getActionType());
        return new JSONObject(result.getStrData());
    }

    /**
     * Runs the main looper until the probe gives a value; the library works on its own threads.
     */
    static <T> T await(Callable<T> probe) throws Exception {
        // With a 20 ms pause per round, a 15 s deadline gives roughly 750 tries before timing out.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // Runs tasks the library posted to the main thread, so their results exist before the
            // probe checks.
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
