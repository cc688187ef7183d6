package com.lordarex.sdk.listener;

/**
 * The game's listener for EPSDK.pay; onSuccess gets a JSON text with orderId and payType.
 */
public interface SDKPayListener {
    void onCancle();

    void onSuccess(String msg);

    void onFailed(int errorCode, String errorMsg);
}
