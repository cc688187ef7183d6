package com.sdk.mobile.handler;

/**
 * Stand-in for the Unicom/Telecom one-key login SDK (com.sdk): the handle of its auth page, which
 * the code only receives.
 */
public class UiHandler {
}
