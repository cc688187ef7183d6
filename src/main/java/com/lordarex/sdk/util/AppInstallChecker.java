/*
 * Both public checks pass a fixed package name to isInstalled. That method asks the PackageManager
 * for the package's info and takes a successful lookup to mean the app is installed.
 */
package com.lordarex.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the payment apps are installed, asked of the PackageManager.
 */
public class AppInstallChecker {
    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 requests basic info only, and the result is discarded because only whether
            // the call throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is the only case read as not installed.
            return false;
        }
    }
}
