/*
 * Picks the AuthService instance for an operator code from the LoginManager singleton, steered by
 * a JSON config that OxCache stores under "sp_key_channel_config". In each of the "cmcc", "cucc"
 * and "ctcc" sections, a "channel_tag" value selects an alternate instance; any other tag selects
 * the default one. getChannelSdk makes this choice for each request, and preInitChannels calls
 * init on the chosen instances with their own config section. Both methods read instances that
 * LoginManager.init creates, so that must run first.
 */
package org.ox.login;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONObject;
import org.ox.auth.cmcc.AuthService;
import org.ox.storage.OxCache;
import org.ox.http.util.JsonUtil;

/**
 * 渠道路由分发器
 */
public final class ChannelRouter {

    /**
     * 根据运营商得对应渠道sdk
     *
     * @param channel 运营商
     * @return 对应渠道sdk, 如果没有匹配返回null
     */
    public static AuthService getChannelSdk(@NonNull String channel) {
        // An empty code returns null before the config is read at all.
        if (TextUtils.isEmpty(channel)) {
            return null;
        }
        // The config is read and parsed again on every call. When it is null, all three operator
        // branches return null.
        JSONObject rootConfig = JsonUtil.toJsonObject(OxCache.getInstance().getData("sp_key_channel_config"));

        // Example: config {"cmcc":{"channel_tag":"financialshield"}} returns the financial
        // instance. Any other tag, or a missing one (optString gives ""), returns the default cmcc
        // instance.
        if ("1".equals(channel)) {
            if (rootConfig == null) {
                return null;
            }
            JSONObject cmccConfig = rootConfig.optJSONObject("cmcc");
            if (cmccConfig == null) {
                return null;
            }
            String channelTag = cmccConfig.optString("channel_tag");
            if ("financialshield".equals(channelTag)) {
                return LoginManager.getInstance().getCmccFinancialSdk();
            }
            return LoginManager.getInstance().getCmccSdk();
        } else if ("3".equals(channel)) {
            if (rootConfig == null) {
                return null;
            }
            JSONObject cuccConfig = rootConfig.optJSONObject("cucc");
            if (cuccConfig == null) {
                return null;
            }
            String channelTag = cuccConfig.optString("channel_tag");
            if ("bjcucc".equals(channelTag)) {
                return LoginManager.getInstance().getCuccBjSdk();
            }
            return LoginManager.getInstance().getCuccSdk();
        } else if ("2".equals(channel)) {
            if (rootConfig == null) {
                return null;
            }
            JSONObject ctccConfig = rootConfig.optJSONObject("ctcc");
            if (ctccConfig == null) {
                return null;
            }
            String channelTag = ctccConfig.optString("channel_tag");
            if ("bjcucc".equals(channelTag)) {
                return LoginManager.getInstance().getCtccBjSdk();
            }
            return LoginManager.getInstance().getCtccSdk();
        } else if ("0".equals(channel)) {
            return null;
        }
        return null;
    }

    /**
     * 预初始化各路由渠道的sdk
     *
     * @param context 上下文
     */
    public static void preInitChannels(Context context) {
        // Same config key as getChannelSdk; when it is absent, no instance is initialised.
        JSONObject rootConfig = JsonUtil.toJsonObject(OxCache.getInstance().getData("sp_key_channel_config"));
        if (rootConfig == null) {
            return;
        }

        // The sections are handled independently, so a missing section only skips that operator.
        JSONObject cmccConfig = rootConfig.optJSONObject("cmcc");
        if (cmccConfig != null) {
            String channelTag = cmccConfig.optString("channel_tag");
            if ("financialshield".equals(channelTag)) {
                LoginManager.getInstance().getCmccFinancialSdk().init(context, cmccConfig);
            } else {
                LoginManager.getInstance().getCmccSdk().init(context, cmccConfig);
            }
        }

        JSONObject cuccConfig = rootConfig.optJSONObject("cucc");
        if (cuccConfig != null) {
            String channelTag = cuccConfig.optString("channel_tag");
            if ("bjcucc".equals(channelTag)) {
                // The null checks are needed because the two alternate instances exist only when
                // isSdkAvailable finds its class.
                if (LoginManager.getInstance().getCuccBjSdk() != null) {
                    LoginManager.getInstance().getCuccBjSdk().init(context, cuccConfig);
                }
            } else {
                if (LoginManager.getInstance().getCuccSdk() != null) {
                    LoginManager.getInstance().getCuccSdk().init(context, cuccConfig);
                }
            }
        }

        // The ctcc section uses the same "bjcucc" tag value as cucc to choose its alternate
        // instance.
        JSONObject ctccConfig = rootConfig.optJSONObject("ctcc");
        if (ctccConfig != null) {
            String channelTag = ctccConfig.optString("channel_tag");
            if ("bjcucc".equals(channelTag)) {
                if (LoginManager.getInstance().getCtccBjSdk() != null) {
                    LoginManager.getInstance().getCtccBjSdk().init(context, ctccConfig);
                }
            } else {
                LoginManager.getInstance().getCtccSdk().init(context, ctccConfig);
            }
        }
    }
}
