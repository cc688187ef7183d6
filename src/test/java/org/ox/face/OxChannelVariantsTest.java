package org.ox.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.Network;

import com.lordarex.sdk.R;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ox.sdk.SdkCore;
import org.ox.storage.OxCache;
import org.ox.stub.OxServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

/**
 * The providers the server's channel_tag picks: China Mobile's "financialshield" (the library's
 * own page, its session over the cellular network) and the "bjcucc" Unicom and Telecom ones over
 * the com.sdk SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class OxChannelVariantsTest extends OxTestBase {
    /**
     * The token checks below expect this number to come back from the server.
     */
    private static final String NUMBER = "13812345678";

    /**
     * Tags live on the shared server. All three are cleared after each test, so the next test
     * starts with none.
     */
    @After
    public void resetTags() {
        for (String operator : new String[]{"cmcc", "cucc", "ctcc"}) {
            server.setChannelTag(operator, "");
        }
    }

    /**
     * Robolectric's Network, with the name lookup a JVM can do: Android's own lookup on a network
     * needs a libcore method the JVM lacks.
     */
    @Implements(Network.class)
    public static class LookupNetwork extends ShadowNetwork {
        @Implementation
        protected InetAddress[] getAllByName(String host) throws UnknownHostException {
            return InetAddress.getAllByName(host);
        }
    }

    /**
     * The lookup shadow lets the library resolve hosts over the cellular Network it is handed.
     */
    @Test
    @Config(shadows = LookupNetwork.class)
    public void cmccFinancialShield() throws Exception {
        server.setCellularNumber(NUMBER);
        // The page's login button is tapped first, then the cellular network it asks for is
        // answered.
        runVariant(CMCC, "cmcc", "financialshield", () -> {
            openAuthPage().get().findViewById(R.id.umcsdk_login_btn).performClick();
            cellularAvailable();
        }, this::cellularAvailable);
    }

    @Test
    public void cmccFinancialShieldWithoutCellularData() throws Exception {
        financialShieldConfigured();
        // 0 only means the request was taken. Its result arrives through next.
        assertEquals(0, OxClientEntry.requestAction(param("get_mobile_auth_token", null)));
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Waits until the library has registered a network callback before answering it.
        await(() -> connectivity.getNetworkCallbacks().isEmpty() ? null : true);
        // no cellular network within the request's time
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(connectivity.getNetworkCallbacks())) {
            callback.onUnavailable();
        }
        assertEquals("45002", next("get_mobile_auth_token").getString("code"));
    }

    @Test
    public void cmccFinancialShieldWithoutItsConfig() throws Exception {
        financialShieldConfigured();
        // With the fetched channel config gone, the request fails with 65039.
        OxCache.getInstance().removeData("sp_key_cmcc_api_channel_config");
        assertEquals("65039", request("get_mobile_auth_token", null).getString("code"));
    }

    @Test
    public void cuccBjcucc() throws Exception {
        runVariant(CUCC, "cucc", "bjcucc", null, null);
    }

    @Test
    public void ctccBjcucc() throws Exception {
        // This variant opens its page over the activity in front, so one is started first.
        Robolectric.buildActivity(Activity.class).setup();
        runVariant(CTCC, "ctcc", "bjcucc", null, null);
    }

    @Test
    public void ctccBjcuccWithoutAnActivity() throws Exception {
        sim(CTCC);
        server.setChannelTag("ctcc", "bjcucc");
        initSdk();
        // no activity in front: the page cannot open, and the next login may open it
        assertEquals("45032", request("get_onekey_login_token", null).getString("code"));
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(NUMBER, OxServer.numberOf(request("get_onekey_login_token", null).getString("access_token")));
    }

    /**
     * China Mobile's financialshield channel, its one-key config fetched.
     */
    private void financialShieldConfigured() throws Exception {
        sim(CMCC);
        server.setChannelTag("cmcc", "financialshield");
        initSdk();
        // await returns once the config is in the cache.
        await(() -> OxCache.getInstance().getData("sp_key_cmcc_api_channel_config"));
    }

    /**
     * Unlike Runnable, lets the steps throw checked exceptions.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * pre_login, get_onekey_login_token (login: the variant's page, if it has one) and
     * get_mobile_auth_token (cellular: its network, if it asks for one).
     */
    private void runVariant(String simOperator, String operator, String tag, Step login, Step cellular)
            throws Exception {
        // The tag is set before initSdk, so the config fetched after init is the variant's.
        sim(simOperator);
        server.setChannelTag(operator, tag);
        initSdk();
        // the config fetch after init gives the prepare_login path
        await(() -> SdkCore.getInstance().getApiUrl("path_prepare_login"));
        assertEquals("00000", request("pre_login", null).getString("code"));
        // Without a login step the token request runs straight through.
        if (login == null) {
            assertEquals(0, OxClientEntry.requestAction(param("get_onekey_login_token", null)));
        } else {
            login.run();
        }
        // The token must resolve at the server to the prepared number.
        assertEquals(NUMBER, OxServer.numberOf(next("get_onekey_login_token").getString("access_token")));
        assertEquals(0, OxClientEntry.requestAction(param("get_mobile_auth_token", null)));
        if (cellular != null) {
            cellular.run();
        }
        JSONObject auth = next("get_mobile_auth_token");
        assertEquals("00000", auth.getString("code"));
        assertFalse(auth.getString("access_token").isEmpty());
    }

    /**
     * The cellular network comes up for the callback the library asked it of; once answered, the
     * library releases its request.
     */
    private void cellularAvailable() throws Exception {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        await(() -> connectivity.getNetworkCallbacks().isEmpty() ? null : true);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(connectivity.getNetworkCallbacks())) {
            // Answers each registered callback with one network, id 1.
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // An answered request must be released by the library.
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }
}
