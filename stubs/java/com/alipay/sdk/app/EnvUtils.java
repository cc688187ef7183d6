// Stand-in for the Alipay SDK (com.alipay.sdk.app.EnvUtils): which Alipay environment PayTask
// uses.
package com.alipay.sdk.app;

public class EnvUtils {
    private static EnvEnum env = EnvEnum.ONLINE;

    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    public static void setEnv(EnvEnum newEnv) {
        env = newEnv;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }
}
