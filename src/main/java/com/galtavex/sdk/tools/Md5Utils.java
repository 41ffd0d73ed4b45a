/*
 * Computes lowercase hex MD5 digests of strings and bitmaps. When MD5 is unavailable it falls back
 * to the decimal hashCode, and it also offers a null-safe equality check.
 */
package com.galtavex.sdk.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {

    public static String md5OfBitmap(Bitmap bitmap) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is encoded as JPEG at quality 100 before hashing, so the digest depends
            // on the encoder output, not on the raw pixels.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            instance.update(baos.toByteArray());
            return toHexString(instance.digest());
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(bitmap.hashCode());
        }
    }

    public static String md5(String text) {
        String md5 = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on it.
            instance.update(text.getBytes());
            md5 = toHexString(instance.digest());
        } catch (NoSuchAlgorithmException e) {
            md5 = String.valueOf(text.hashCode());
        }
        return md5;
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking gives an unsigned value and single digits are padded, e.g. 0x0A gives "0a"
            // and -1 gives "ff", so each byte yields two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                ret.append('0');
            }
            ret.append(hex);
        }
        return ret.toString();
    }

    public static boolean isEqual(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }
}
