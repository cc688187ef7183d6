package com.cmic.sso.sdk;

import com.cmic.sso.sdk.auth.LoginClickListener;

/**
 * Stand-in for China Mobile's one-key login SDK: the look of its auth page, of which the code
 * sets the privacy box state and the login button listener.
 */
public class AuthThemeConfig {
    private final boolean privacyState;
    private final LoginClickListener loginClickListener;

    private AuthThemeConfig(Builder builder) {
        this.privacyState = builder.privacyState;
        this.loginClickListener = builder.loginClickListener;
    }

    public LoginClickListener getLoginClickListener() {
        return loginClickListener;
    }

    public static class Builder {
        private boolean privacyState;
        private LoginClickListener loginClickListener;

        public Builder setPrivacyState(boolean privacyState) {
            this.privacyState = privacyState;
            return this;
        }

        public Builder setLogBtnClickListener(LoginClickListener listener) {
            this.loginClickListener = listener;
            return this;
        }

        public AuthThemeConfig build() {
            return new AuthThemeConfig(this);
        }
    }
}
