/*
 * Lazily created process-wide singleton holding three kinds of value: what init stores through
 * setters, session flags that other code sets, and game configuration that loadConfig copies from
 * the init response over built-in defaults. Two values live in shared preferences rather than
 * fields: the fallback device id and the floating-ball switch, so they outlast a restart. Every
 * other value is held only in memory. Colour fields keep their defaults until a response overrides
 * them, and the adapters pass them straight to Color.parseColor.
 */
package com.lordarex.sdk.config;

import android.provider.Settings;
import android.text.TextUtils;

import com.lordarex.sdk.util.PrefsUtil;
import com.lordarex.sdk.util.ResUtil;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The SDK's settings: what EPSDK.init stores (server URL, version, app id, master id), the state
 * it keeps (logged in, foreground, landscape, one-key ready, balance), and the game's configuration
 * from the init response (loadConfig). Colours are "#RRGGBB" texts.
 */
public class SdkConfig {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static SdkConfig instance;

    private String baseUrl;
    private String versionName;
    private String gameAppId;
    private String subMasterId;
    /**
     * Session state, false or 0 until the setters below are called.
     */
    private boolean loggedIn;
    private boolean foreground;
    private boolean landscape;
    private boolean oneKeyInitialized;
    private int platformCoins;

    /**
     * Defaults that hold until loadConfig finds the matching key; account login is the only login
     * switch that starts enabled.
     */
    private String loginType = "normalLogin";
    private boolean accountLoginEnabled = true;
    private boolean smsLoginEnabled;
    private boolean oneKeyLoginEnabled;
    private boolean tapTapLoginEnabled;
    private boolean fastGameEnabled;
    private boolean switchAccountEnabled;
    private boolean floatingBallEnabled;
    private boolean giftEnabled;
    private boolean messageNoticeEnabled;
    private boolean accountCheckEnabled;
    private boolean needsUpdate;
    /**
     * Colours as "#RRGGBB" text; theme, main and icon colours share one default.
     */
    private String themeColor = "#FF7A1A";
    private String primaryColor = "#333333";
    private String secondaryColor = "#999999";
    private String textColor = "#333333";
    private String hintColor = "#BBBBBB";
    private String lineColor = "#E5E5E5";
    private String normalColor = "#666666";
    private String mainColor = "#FF7A1A";
    private String backgroundColor = "#FFFFFF";
    private String uncheckedColor = "#CCCCCC";
    private String iconColor = "#FF7A1A";
    /**
     * URLs and credentials default to empty strings, not null.
     */
    private String userAgreementUrl = "";
    private String privacyPolicyUrl = "";
    private String iconUrl = "";
    private String authAppId = "";
    private String authSecret = "";
    private String tapClientId = "";
    private String tapClientSecret = "";
    private boolean sandbox;
    private String referer = "";
    private boolean realNameEnabled;
    private boolean antiAddictionEnabled;
    private int realNameDelaySeconds;
    private String realNameType = "";

    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    /**
     * Takes the init response's data: its gameConfig and realNameConfig objects. A key that is
     * missing keeps the value held before.
     */
    public void loadConfig(JSONObject data) {
        // optJSONObject gives null for a missing or non-object value, and then the whole block is
        // skipped and every game field keeps its current value.
        JSONObject game = data.optJSONObject("gameConfig");
        if (game != null) {
            // Each getter is given the current field as its fallback, so a missing key changes
            // nothing: with no "themeColor" key, the theme stays "#FF7A1A" or whatever an earlier
            // load set. optBoolean also accepts the strings "true" and "false".
            loginType = game.optString("loginType", loginType);
            accountLoginEnabled = game.optBoolean("accountLoginSwitch", accountLoginEnabled);
            smsLoginEnabled = game.optBoolean("smsLoginSwitch", smsLoginEnabled);
            oneKeyLoginEnabled = game.optBoolean("oneKeyLoginSwitch", oneKeyLoginEnabled);
            tapTapLoginEnabled = game.optBoolean("tapTapLoginSwitch", tapTapLoginEnabled);
            // Key and field names differ here: fastLoginSwitch feeds fastGameEnabled, and likewise
            // floatBallSwitch and updateSwitch feed fields with other names.
            fastGameEnabled = game.optBoolean("fastLoginSwitch", fastGameEnabled);
            switchAccountEnabled = game.optBoolean("switchAccountSwitch", switchAccountEnabled);
            floatingBallEnabled = game.optBoolean("floatBallSwitch", floatingBallEnabled);
            giftEnabled = game.optBoolean("giftSwitch", giftEnabled);
            messageNoticeEnabled = game.optBoolean("messageNoticeSwitch", messageNoticeEnabled);
            accountCheckEnabled = game.optBoolean("accountCheckSwitch", accountCheckEnabled);
            needsUpdate = game.optBoolean("updateSwitch", needsUpdate);
            themeColor = game.optString("themeColor", themeColor);
            primaryColor = game.optString("primaryColor", primaryColor);
            secondaryColor = game.optString("secondaryColor", secondaryColor);
            textColor = game.optString("textColor", textColor);
            hintColor = game.optString("hintColor", hintColor);
            lineColor = game.optString("lineColor", lineColor);
            normalColor = game.optString("normalColor", normalColor);
            mainColor = game.optString("mainColor", mainColor);
            backgroundColor = game.optString("backgroundColor", backgroundColor);
            uncheckedColor = game.optString("uncheckedColor", uncheckedColor);
            iconColor = game.optString("iconColor", iconColor);
            userAgreementUrl = game.optString("userAgreementUrl", userAgreementUrl);
            privacyPolicyUrl = game.optString("privacyPolicyUrl", privacyPolicyUrl);
            iconUrl = game.optString("iconUrl", iconUrl);
            authAppId = game.optString("authAppId", authAppId);
            authSecret = game.optString("authSecret", authSecret);
            tapClientId = game.optString("tapClientId", tapClientId);
            tapClientSecret = game.optString("tapClientSecret", tapClientSecret);
            sandbox = game.optBoolean("sandbox", sandbox);
            referer = game.optString("referer", referer);
        }
        // Read independently of gameConfig, so a response may carry either object alone.
        JSONObject realName = data.optJSONObject("realNameConfig");
        if (realName != null) {
            realNameEnabled = realName.optBoolean("realNameSwitch", realNameEnabled);
            antiAddictionEnabled = realName.optBoolean("antiAddictionSwitch", antiAddictionEnabled);
            // optInt also converts doubles and numeric strings to int; a value it cannot convert
            // keeps the old delay.
            realNameDelaySeconds = realName.optInt("realNameDelay", realNameDelaySeconds);
            realNameType = realName.optString("realNameType", realNameType);
        }
    }

    /**
     * The device's ANDROID_ID, else a random id made once and kept in the SDK's preferences.
     */
    public String getDeviceId() {
        // ANDROID_ID is read on every call; the stored fallback is used only when that read gives
        // null or empty.
        String id = Settings.Secure.getString(ResUtil.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            // Cast to String, so the deviceUuid preference must hold text.
            id = (String) PrefsUtil.get(ResUtil.getApplication(), "deviceUuid", "");
            if (TextUtils.isEmpty(id)) {
                // A random UUID with its hyphens removed, 32 hex characters, stored so that later
                // calls and restarts reuse it.
                id = UUID.randomUUID().toString().replace("-", "");
                PrefsUtil.put(ResUtil.getApplication(), "deviceUuid", id);
            }
        }
        return id;
    }

    /**
     * Whole seconds, so the two reads a signed request makes (one for the signed JSON, one for the
     * sent field) give the same text.
     */
    public String getTimeStamp() {
        // Integer division drops the milliseconds: 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Read back through getBaseUrl; setter and getter names also differ for version, app id and
     * master id.
     */
    public void setServerUrl(String serverUrl) {
        this.baseUrl = serverUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setVersion(String version) {
        this.versionName = version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setAppId(String appId) {
        this.gameAppId = appId;
    }

    public String getGameAppId() {
        return gameAppId;
    }

    public void setMasterId(String masterId) {
        this.subMasterId = masterId;
    }

    public String getSubMasterId() {
        return subMasterId;
    }

    /**
     * Nothing in this class resets it; it stays as last set until the process ends.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Written through setOneKeyLoginReady, read through isOneKeyInitialized.
     */
    public void setOneKeyLoginReady(boolean ready) {
        this.oneKeyInitialized = ready;
    }

    public boolean isOneKeyInitialized() {
        return oneKeyInitialized;
    }

    /**
     * Stored as the platform-coin count and read back through getPlatformCoins.
     */
    public void setBalance(int balance) {
        this.platformCoins = balance;
    }

    public int getPlatformCoins() {
        return platformCoins;
    }

    /**
     * The user centre's "hide the floating ball" switch, kept across restarts.
     */
    public boolean isSwitchChecked() {
        // String.valueOf turns a stored null into "null", which parses to false; any text other
        // than "true" in any case is also false.
        return Boolean.parseBoolean(String.valueOf(PrefsUtil.get(ResUtil.getApplication(), "switchChecked", "false")));
    }

    public void setSwitchChecked(boolean checked) {
        // Stored as text to match the parse in isSwitchChecked.
        PrefsUtil.put(ResUtil.getApplication(), "switchChecked", String.valueOf(checked));
    }

    public String getLoginType() {
        return loginType;
    }

    public boolean isAccountLoginEnabled() {
        return accountLoginEnabled;
    }

    public boolean isSmsLoginEnabled() {
        return smsLoginEnabled;
    }

    public boolean isOneKeyLoginEnabled() {
        return oneKeyLoginEnabled;
    }

    public boolean isTapTapLoginEnabled() {
        return tapTapLoginEnabled;
    }

    public boolean isFastGameEnabled() {
        return fastGameEnabled;
    }

    public boolean isSwitchAccountEnabled() {
        return switchAccountEnabled;
    }

    public boolean isFloatingBallEnabled() {
        return floatingBallEnabled;
    }

    public boolean isGiftEnabled() {
        return giftEnabled;
    }

    public boolean isMessageNoticeEnabled() {
        return messageNoticeEnabled;
    }

    public boolean isAccountCheckEnabled() {
        return accountCheckEnabled;
    }

    /**
     * Mirrors the response's updateSwitch key.
     */
    public boolean needsUpdate() {
        return needsUpdate;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getHintColor() {
        return hintColor;
    }

    public String getLineColor() {
        return lineColor;
    }

    public String getNormalColor() {
        return normalColor;
    }

    public String getMainColor() {
        return mainColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getUncheckedColor() {
        return uncheckedColor;
    }

    public String getIconColor() {
        return iconColor;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAuthAppId() {
        return authAppId;
    }

    public String getAuthSecret() {
        return authSecret;
    }

    public String getTapClientId() {
        return tapClientId;
    }

    public String getTapClientSecret() {
        return tapClientSecret;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public String getReferer() {
        return referer;
    }

    public boolean isRealNameEnabled() {
        return realNameEnabled;
    }

    public boolean isAntiAddictionEnabled() {
        return antiAddictionEnabled;
    }

    /**
     * Whole seconds as sent in realNameDelay; 0 until a response sets it.
     */
    public int getRealNameDelaySeconds() {
        return realNameDelaySeconds;
    }

    public String getRealNameType() {
        return realNameType;
    }
}
