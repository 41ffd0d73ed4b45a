/*
 * Copies bytes from one stream to another in chunks, calling a listener with each chunk's size. A
 * negative count reads until end of stream, a positive count reads exactly that many and throws if
 * the stream ends first, and zero copies nothing.
 */
package com.galtavex.kwhttp.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier {

    public static void copyStream(InputStream source, long bytesToCopy, OutputStream dest, int buffer, ByteCountListener listener) throws IOException {
        if (bytesToCopy == 0) {
            return;
        }
        // Counts from 1 to 4095 use a buffer of exactly that size, e.g. 1000 bytes gives a
        // 1000-byte buffer.
        if (bytesToCopy > 0 && bytesToCopy < 4096) {
            buffer = (int) bytesToCopy;
        }
        byte[] bytes = new byte[buffer];
        int bytesRead;
        if (bytesToCopy < 0) {
            while (true) {
                bytesRead = source.read(bytes, 0, buffer);
                if (bytesRead < 0) {
                    break;
                }
                // A zero-byte read writes nothing and loops again.
                if (bytesRead > 0) {
                    dest.write(bytes, 0, bytesRead);
                    listener.onBytesCopied(bytesRead);
                }
            }
        } else {
            while (bytesToCopy > 0) {
                // Never reads past the remaining count: with 5000 bytes left and a 4096 buffer, it
                // reads 4096 and then 904.
                bytesRead = source.read(bytes, 0, Math.min((int) bytesToCopy, buffer));
                if (bytesRead < 0) {
                    throw new IOException("unexpected end of stream");
                }
                if (bytesRead > 0) {
                    dest.write(bytes, 0, bytesRead);
                    listener.onBytesCopied(bytesRead);
                    bytesToCopy -= bytesRead;
                }
            }
        }
    }

    public interface ByteCountListener {
        void onBytesCopied(long total);
    }
}
