/*
 * Forwards debug messages to the Android log only while enabled is true. Values that are not
 * strings are logged through String.valueOf, so null prints as "null".
 */
package com.galtavex.kwhttp;

import android.util.Log;

public final class Logger {
    private static boolean enabled = false;

    public static void disable() {
        enabled = false;
    }

    public static void debug(String tag, Object info) {
        if (!enabled) return;
        if (info instanceof String) {
            Log.d(tag, (String) info);
        } else {
            Log.d(tag, String.valueOf(info));
        }

    }
}
