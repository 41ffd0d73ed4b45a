/*
 * Decodes a byte array as UTF-8 text, whatever the platform's default charset is.
 */
package com.galtavex.sdk.tools;

import java.nio.charset.StandardCharsets;

public final class StringUtil {
    public static String fromBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
