/*
 * SHA-1 digests and AES-CBC encryption. Both cipher directions derive an AES-128 key the same way,
 * from the first 16 bytes of SHA-1 over the key string's UTF-8 bytes, and use the layout of a
 * 16-byte IV followed by ciphertext, Base64 encoded without line breaks, so decryptAesBase64
 * reverses encryptAndSign under the same key string.
 */
package com.galtavex.sdk.net;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码摘要与AES加解密：密钥取SHA-1(key)前16字节，密文为Base64(iv + AES/CBC)
 */
public final class CryptoUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Base64 of the 20-byte SHA-1 digest, 28 characters long; any failure, including a null text,
     * comes out as IllegalStateException.
     */
    public static String sha1Base64(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(UTF8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Two lowercase hex digits per byte; the mask stops negative bytes sign-extending, so byte -1
     * becomes ff.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Uses a fresh random IV per call, so equal inputs give different outputs; any exception is
     * printed and null returned.
     */
    public static String encryptAndSign(String content, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(content.getBytes(UTF8));
            // Copies the IV into a larger array and appends the ciphertext: 16 IV bytes plus 32
            // ciphertext bytes give 48 bytes, or 64 Base64 characters.
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptAesBase64(String content, String key) {
        try {
            byte[] data = Base64.decode(content, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the IV and the rest is ciphertext; input shorter than 16
            // bytes throws and yields null.
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the first 16 of the 20 digest bytes are kept, giving a 128-bit key.
     */
    private static SecretKeySpec aesKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(UTF8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
