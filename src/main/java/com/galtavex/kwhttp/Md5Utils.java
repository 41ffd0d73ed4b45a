/*
 * Hashes a string's bytes (platform default charset) with MD5 into 32 lowercase hex digits;
 * without MD5, returns the decimal String.hashCode() instead.
 */
package com.galtavex.kwhttp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {

    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte[] b = digest.digest();
            StringBuilder buf = new StringBuilder();

            for (int i = 0; i < b.length; ++i) {
                int tmp = b[i] & 255;
                String hex = Integer.toHexString(tmp);
                // Pads single-digit values so each byte takes two characters, e.g. 0x0a becomes
                // "0a".
                if (hex.length() == 1) {
                    buf.append('0');
                }

                buf.append(hex);
            }

            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(str.hashCode());
        }
    }
}
