/*
 * Runnable whose run method does nothing.
 */
package com.lordarex.sdk.login.ui;

class NoopRunnable implements Runnable {
    @Override
    public void run() {
        // 无逻辑
    }
}
