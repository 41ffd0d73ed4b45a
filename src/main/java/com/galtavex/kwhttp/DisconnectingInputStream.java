/*
 * Wraps a connection's response body so that closing the stream also disconnects the connection.
 */
package com.galtavex.kwhttp;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 当使用{@link HttpURLConnection}时，应用必须主动关闭连接
 */
public final class DisconnectingInputStream extends FilterInputStream {
    private final HttpURLConnection connection;

    DisconnectingInputStream(HttpURLConnection connection) {
        super(openStream(connection));
        this.connection = connection;
    }

    /**
     * getInputStream throws for error statuses, so the error stream is used instead. The error
     * stream may be null when the server sent no error body.
     */
    private static InputStream openStream(HttpURLConnection connection) {
        try {
            return connection.getInputStream();
        } catch (IOException ioe) {
            return connection.getErrorStream();
        }
    }

    @Override
    public final void close() throws IOException {
        // The stream is closed first and the connection is released after it.
        super.close();
        connection.disconnect();
    }
}
