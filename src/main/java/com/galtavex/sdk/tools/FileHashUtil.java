/*
 * Reads, writes and MD5-hashes whole files, with every stream closed by try-with-resources.
 */
package com.galtavex.sdk.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public final class FileHashUtil {

    /**
     * Streams 8 KB chunks so the file is never loaded whole; returns 32 lowercase hex characters,
     * or null on any error such as a missing file.
     */
    public static String getFileHash(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // Sized from file.length() and cast to int, so this assumes the file fits in one
            // array.
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int len;
            // read may return fewer bytes than asked, so the loop runs until the array is full or
            // EOF; if the file shrank, the tail stays zero.
            while (offset < bytes.length && (len = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += len;
            }
            return bytes;
        }
    }

    public static void writeBytes(byte[] bytes, File file, boolean append) throws IOException {
        // append true adds to the end of the file, while false truncates it first.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(bytes);
        }
    }
}
