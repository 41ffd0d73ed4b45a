/*
 * Writes log lines under the tag from SdkConstants; debug output appears only while SdkManager's
 * debug flag is on, while info, warn and error always log.
 */
package com.s.core.config;

import android.util.Log;

public final class LogUtil {

    public static void debug(String msg) {
        if (SdkManager.getInstance().isDebug()) {
            Log.d(SdkConstants.getLogTag(), msg);
        }
    }

    public static void info(String msg) {
        Log.i(SdkConstants.getLogTag(), msg);
    }

    public static void warn(String msg) {
        Log.w(SdkConstants.getLogTag(), msg);
    }

    public static void error(String msg) {
        Log.e(SdkConstants.getLogTag(), msg);
    }

}
