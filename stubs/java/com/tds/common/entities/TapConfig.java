// Stand-in for TapTap's TapSDK (com.tds.common.entities.TapConfig): the settings TapBootstrap.init
// takes. Only the members the SDK calls.
package com.tds.common.entities;

import android.content.Context;

public class TapConfig {
    public final Context context;
    public final int regionType;
    public final String clientId;
    public final String clientSecret;

    private TapConfig(Builder builder) {
        this.context = builder.context;
        this.regionType = builder.regionType;
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;
    }

    public static class Builder {
        private Context context;
        private int regionType;
        private String clientId;
        private String clientSecret;

        public Builder withAppContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}
