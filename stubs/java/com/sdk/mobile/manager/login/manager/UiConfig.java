package com.sdk.mobile.manager.login.manager;

/**
 * Stand-in for the Unicom/Telecom one-key login SDK (com.sdk): the look of its auth page.
 */
public class UiConfig {
    private boolean adapterSystemBar;
    private boolean showLoading;
    private boolean showProtocolBox;

    public void setAdapterSystemBar(boolean adapterSystemBar) {
        this.adapterSystemBar = adapterSystemBar;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setShowProtocolBox(boolean showProtocolBox) {
        this.showProtocolBox = showProtocolBox;
    }
}
