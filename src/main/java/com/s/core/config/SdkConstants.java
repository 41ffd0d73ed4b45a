/*
 * Supplies a fixed log tag string.
 */
package com.s.core.config;

public final class SdkConstants {

    public static String getLogTag() {
        return "SCore";
    }
}
