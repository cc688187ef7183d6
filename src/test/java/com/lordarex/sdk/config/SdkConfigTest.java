/*
 * Checks that SdkConfig.loadConfig copies the switches and values of a gameConfig object and a
 * realNameConfig object into its getters. A key that the JSON leaves out keeps the value the
 * config already had, whether that is a default or a value from an earlier load.
 */
package com.lordarex.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SdkConfig.loadConfig reads the init response's gameConfig and realNameConfig (CONTRACT.md). */
@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    @Test
    public void loadConfigTakesTheInitResponseAndKeepsDefaultsForMissingKeys() throws Exception {
        SdkConfig config = new SdkConfig();
        // The colour is read before loading because the data has no text colour key that could
        // change it.
        String defaultText = config.getTextColor();
        JSONObject data = new JSONObject("{\"gameConfig\":{\"debugSwitch\":false,\"loginType\":\"smsLogin\","
                + "\"smsLoginSwitch\":true,\"accountLoginSwitch\":false,\"floatBallSwitch\":true,"
                + "\"messageNoticeSwitch\":true,\"updateSwitch\":true,\"themeColor\":\"#123456\","
                + "\"tapClientId\":\"tap-1\",\"sandbox\":true},"
                + "\"realNameConfig\":{\"realNameSwitch\":true,\"antiAddictionSwitch\":true,\"realNameDelay\":5,"
                + "\"realNameType\":\"nppa\"}}");

        config.loadConfig(data);

        assertEquals("smsLogin", config.getLoginType());
        assertTrue(config.isSmsLoginEnabled());
        assertFalse(config.isAccountLoginEnabled());
        assertTrue(config.isFloatingBallEnabled());
        assertTrue(config.isMessageNoticeEnabled());
        // The updateSwitch key is what needsUpdate reports.
        assertTrue(config.needsUpdate());
        assertEquals("#123456", config.getThemeColor());
        assertEquals("tap-1", config.getTapClientId());
        assertTrue(config.isSandbox());
        assertTrue(config.isRealNameEnabled());
        assertTrue(config.isAntiAddictionEnabled());
        assertEquals(5, config.getRealNameDelaySeconds());
        assertEquals("nppa", config.getRealNameType());
        // Keys the response leaves out keep their values.
        assertEquals(defaultText, config.getTextColor());
        // The data has no key for this switch, so it stays off.
        assertFalse(config.isTapTapLoginEnabled());

        // A second load that holds only loginType changes just that value: the theme colour from
        // the first load and the whole realNameConfig, which is absent here, are kept.
        config.loadConfig(new JSONObject("{\"gameConfig\":{\"loginType\":\"fastLogin\"}}"));
        assertEquals("fastLogin", config.getLoginType());
        assertEquals("#123456", config.getThemeColor());
        assertTrue(config.isRealNameEnabled());
    }
}
