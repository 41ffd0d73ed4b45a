/*
 * Debug logging gate: messages reach Android's debug log only after enableDebug() sets the shared
 * static flag, which starts false and which init() clears again.
 */
package com.galtavex.sdk.tools;

import android.util.Log;

public final class Logger {
    private static final String TAG = "KwSDK";
    private static boolean enabled = false;

    public static void init() {
        enabled = false;
    }

    public static void enableDebug() {
        enabled = true;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, Object msg) {
        if (!enabled) return;
        Log.d(tag, String.valueOf(msg));
    }
}
