/*
 * Single-context HttpServer on a free port of 127.0.0.1. Each request's body is read in full and
 * recorded with its method and URI before the test's Handler runs, so assertions see the last
 * request even when the handler throws. The exchange is closed afterwards in every case.
 */
package com.galtavex.kwhttp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** A tiny HTTP server on 127.0.0.1 for the HTTP layer's tests; records the last request. */
public final class LocalServer {
    public interface Handler { void handle(HttpExchange exchange, byte[] body) throws Exception; }

    public final HttpServer server;
    /**
     * volatile because the server's threads write these fields and the test thread reads them.
     */
    public volatile String lastMethod, lastUri;
    public volatile byte[] lastBody;

    public LocalServer(Handler handler) throws IOException {
        // Port 0 lets the OS choose any free port; url() reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            lastMethod = exchange.getRequestMethod();
            lastUri = exchange.getRequestURI().toString();
            lastBody = body;
            try {
                handler.handle(exchange, body);
            } catch (Exception e) {
                // Handler exceptions are wrapped so they fit the IOException signature of the
                // context handler.
                throw new IOException(e);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        // Fixed-length reply: the body length is sent with the headers, before the body itself.
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds (requests finish on worker threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        // Polls every 10 ms for at most 20 s, idling the main looper each time so that posted
        // callbacks run. When time runs out it returns without failing, and the caller's asserts
        // report the problem. The final idle delivers anything posted after the last check.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() {
        server.stop(0);
    }
}
