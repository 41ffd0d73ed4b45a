/*
 * Robolectric tests that drive the HTTP client against a LocalServer on 127.0.0.1. They cover JSON
 * GET and POST, HTTP errors, image loading, plain and gzip downloads, upload, network detection,
 * queue search during a concurrent enqueue, connection-listener failures and annotated service
 * interfaces. setUp starts a server that picks its reply by path and initialises the client. Each
 * test sends through send or a listener and then waits with LocalServer.await, which runs the main
 * looper so that callbacks posted there arrive. tearDown stops the server.
 */
package com.galtavex.kwhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.galtavex.kwhttp.download.DownloadRequest;
import com.galtavex.kwhttp.download.DownloadResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.kwhttp.image.ImageLoader;
import com.galtavex.request.RequestCall;
import com.galtavex.request.ServiceProxyFactory;
import com.galtavex.request.annotation.Body;
import com.galtavex.request.annotation.FormField;
import com.galtavex.request.annotation.GetRequest;
import com.galtavex.request.annotation.PostRequest;
import com.galtavex.request.annotation.Query;
import com.galtavex.request.annotation.Url;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class KwHttpClientTest {
    private LocalServer server;

    /**
     * Target type for JSON results; the echo route puts the request's query or body text into
     * name, and always 2 into count.
     */
    static final class Item {
        String name;
        int count;
    }

    interface Api {
        @GetRequest("items")
        RequestCall<Item> item(@Query("id") String id);

        @PostRequest("rpc")
        @Url("item.rename")
        RequestCall<Item> rename(@FormField("id") String id, @FormField("name") String name);

        @PostRequest("rpc")
        @Url("item.save")
        RequestCall<Item> save(@Body Item item);
    }

    /** Records what reaches a callback, and on which thread. */
    static final class Recorder<T> extends Callback<T> {
        /**
         * Holds the last response or error, and whether it was delivered on the main looper;
         * done() turns true at the first of either.
         */
        CommonResponse<T> response;
        KwRequestException error;
        boolean onMain;

        @Override public void onStart() {}

        @Override public void onNext(CommonResponse<T> r) {
            response = r;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override public void onFailure(KwRequestException e) {
            error = e;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        boolean done() { return response != null || error != null; }
    }

    @Before
    public void setUp() throws Exception {
        // Receives the request body already read. Each branch replies by path prefix, and any
        // other path falls through to the echo at the end.
        server = new LocalServer((exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/missing")) {
                LocalServer.reply(exchange, 404, "text/plain", "nope".getBytes());
            } else if (path.startsWith("/image.png")) {
                // A 3x2 PNG written by ImageIO, so the loader test can check a width of 3 after
                // decoding.
                BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                LocalServer.reply(exchange, 200, "image/png", png.toByteArray());
            } else if (path.startsWith("/broken.png")) {
                // Declared as PNG but holding text, so decoding fails.
                LocalServer.reply(exchange, 200, "image/png", "not an image".getBytes());
            } else if (path.startsWith("/file.gz")) {
                ByteArrayOutputStream gz = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
                    out.write("file-content".getBytes());
                }
                // The header marks the body as gzip; the saved file is expected to hold the
                // inflated 'file-content'.
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                LocalServer.reply(exchange, 200, "application/octet-stream", gz.toByteArray());
            } else if (path.startsWith("/file.bin")) {
                LocalServer.reply(exchange, 200, "application/octet-stream", "file-content".getBytes());
            } else if (path.startsWith("/upload")) {
                // Replies with the received byte count, e.g. 'got 5' for a five-byte upload.
                LocalServer.reply(exchange, 200, "text/plain", ("got " + body.length).getBytes());
            } else {
                // Echoes the request into the envelope: GET ids starting with "bad" answer status 7.
                String query = exchange.getRequestURI().getRawQuery();
                // A GET puts its raw query in name (id 42 gives 'id=42'); a POST has its body
                // echoed back as UTF-8 text.
                JSONObject result = new JSONObject().put("name", query != null ? query : new String(body, StandardCharsets.UTF_8)).put("count", 2);
                boolean bad = query != null && query.contains("id=bad");
                String envelope = new JSONObject().put("status", bad ? 7 : 0).put("msg", bad ? "refused" : "ok").put("result", result).toString();
                LocalServer.reply(exchange, 200, "application/json;charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
            }
        });
        // Initialised after the server is up, with a default config, before every test.
        KwHttpClient.getInstance().init(RuntimeEnvironment.getApplication(), new ClientConfig.ClientConfigBuilder().build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Attaches a Recorder, queues the request on the shared client and waits. If await's deadline
     * passes, the recorder may still be empty and the caller's asserts fail.
     */
    private <T> Recorder<T> send(Request<T> request) throws InterruptedException {
        Recorder<T> recorder = new Recorder<>();
        request.setCallback(recorder);
        KwHttpClient.getInstance().addRequest(request);
        LocalServer.await(recorder::done);
        return recorder;
    }

    @Test
    public void gsonGetAndPostReachTheCallbackOnTheMainLooper() throws Exception {
        Recorder<Item> get = send(GsonRequest.get(server.url("/items"), Collections.singletonMap("id", "42"), Item.class));
        // True only if the client posted the callback to the main looper, which await idles.
        assertTrue(get.onMain);
        assertEquals(0, get.response.getCode());
        assertEquals("id=42", get.response.getResult().name);
        assertEquals("GET", server.lastMethod);

        // A JSON POST is echoed back as text, so name equals the exact body sent.
        Recorder<Item> post = send(GsonRequest.postJson(server.url("/items"), "{\"a\":1}", Item.class));
        assertEquals("POST", server.lastMethod);
        assertEquals("{\"a\":1}", new String(server.lastBody, StandardCharsets.UTF_8));
        assertEquals("{\"a\":1}", post.response.getResult().name);
    }

    @Test
    public void httpErrorStatusReachesOnFailure() throws Exception {
        // A 404 is expected to give an error and no response, still delivered on the main thread.
        Recorder<Item> r = send(GsonRequest.get(server.url("/missing"), Collections.<String, String>emptyMap(), Item.class));
        assertNull(r.response);
        assertNotNull(r.error);
        assertTrue(r.onMain);
    }

    @Test
    public void imageLoaderShowsTheServedImage() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.getInstance().load(server.url("/image.png"), view);
        // Loading is asynchronous; await runs the main looper until the view gets a drawable.
        LocalServer.await(() -> view.getDrawable() != null);
        assertEquals(3, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void imageThatDoesNotDecodeLeavesTheViewEmpty() throws Exception {
        // Makes Robolectric's BitmapFactory return null for undecodable bytes instead of a
        // placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // A red ColorDrawable marks the starting state. The wait ends only when some
        // BitmapDrawable replaces it, and that drawable's bitmap must be null.
        view.setImageDrawable(new ColorDrawable(Color.RED));
        ImageLoader.getInstance().load(server.url("/broken.png"), view);
        LocalServer.await(() -> view.getDrawable() instanceof BitmapDrawable);
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private DownloadResponse download(String path) throws Exception {
        // Saved under the app's files dir with the path's leading slash dropped, e.g. '/file.bin'
        // becomes 'file.bin'.
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), path.substring(1));
        // A one-element array lets the anonymous listener store whichever of success or failure
        // arrives.
        DownloadResponse[] result = new DownloadResponse[1];
        KwHttpClient.getInstance().addRequest(DownloadRequest.create(server.url(path), target.getAbsolutePath(), new DownloadRequest.DownloadListener() {
            @Override public void onProgress(long total, long done) {}
            @Override public void onSuccess(DownloadResponse response) { result[0] = response; }
            @Override public void onFailure(DownloadResponse response) { result[0] = response; }
        }));
        LocalServer.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void downloadRequestSavesTheServedFile() throws Exception {
        DownloadResponse result = download("/file.bin");
        assertNull(result.getError());
        assertEquals("file-content", new String(Files.readAllBytes(result.getResult().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadOfAGzipEncodedFileSavesItDecoded() throws Exception {
        DownloadResponse result = download("/file.gz");
        assertNull(result.getError());
        assertEquals("file-content", new String(Files.readAllBytes(result.getResult().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void networkIsReportedMissingWhenNothingIsConnected() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts out connected. Disconnecting mobile, Wi-Fi and WiMAX must make
        // isNetworkAvailable false.
        assertTrue(HttpUtils.isNetworkAvailable());
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(HttpUtils.isNetworkAvailable());
    }

    @Test
    public void requestEnqueuedWhileTheQueueIsSearchedIsKept() throws Exception {
        RequestQueue queue = new RequestQueue(0);
        queue.enqueue(GsonRequest.get(server.url("/a"), null, Item.class));
        queue.enqueue(GsonRequest.get(server.url("/b"), null, Item.class));
        Request added = GsonRequest.get(server.url("/c"), null, Item.class);
        // The adder enqueues from another thread while hasMatch is still searching. The predicate
        // starts it on its first call only and waits at most 500 ms, so the test carries on,
        // rather than hanging, if enqueue blocks until the search ends. The predicate matches
        // nothing, and afterwards the added request must be found.
        Thread adder = new Thread(() -> queue.enqueue(added));
        assertFalse(queue.hasMatch(request -> {
            if (adder.getState() == Thread.State.NEW) {
                adder.start();
                try {
                    adder.join(500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return false;
        }));
        adder.join();
        assertTrue(queue.hasMatch(request -> request == added));
    }

    @Test
    public void connectionListenerFailureOnAPlainRequestIsReported() {
        HttpUrlConnectionStack stack = new HttpUrlConnectionStack();
        // The listener fails after the connection completes; execute is expected to surface that
        // IOException as KwRequestException.
        stack.setListener(new ConnectionListener() {
            @Override public void onPrepare(Request request, HttpURLConnection connection) {}
            @Override public void onComplete(Request request, HttpURLConnection connection) throws IOException {
                throw new IOException("closed");
            }
        });
        assertThrows(KwRequestException.class, () -> new RequestExecutor(stack).execute(GsonRequest.get(server.url("/items"), null, Item.class)));
    }

    @Test
    public void uploadSendsTheBytes() throws Exception {
        byte[] data = {1, 2, 3, 4, 5};
        // An upload is expected to go out as PUT with exactly the given bytes, and the server's
        // text reply reaches the String callback.
        Recorder<String> r = send(StringRequest.createUpload(server.url("/upload"), new NamedBytes("a.bin", data), null));
        assertEquals("PUT", server.lastMethod);
        assertArrayEquals(data, server.lastBody);
        assertEquals("got 5", r.response.getResult());
    }

    @Test
    public void serviceProxyBuildsRequestsAndParsesTheEnvelope() throws Exception {
        // Service paths are resolved against /api/, so items with id 9 becomes /api/items?id=9.
        ServiceProxyFactory.getInstance().setBaseUrl(server.url("/api/"));
        Api api = ServiceProxyFactory.getInstance().createService(Api.class);

        Recorder<Item> get = new Recorder<>();
        api.item("9").enqueue(get);
        LocalServer.await(get::done);
        assertEquals("/api/items?id=9", server.lastUri);
        assertEquals(2, get.response.getResult().count);

        Recorder<Item> form = new Recorder<>();
        api.rename("9", "x").enqueue(form);
        LocalServer.await(form::done);
        // Form and body calls are sent as one JSON object holding the @Url method and, under body,
        // the fields or the serialised Item.
        JSONObject sent = new JSONObject(new String(server.lastBody, StandardCharsets.UTF_8));
        assertEquals("item.rename", sent.getString("method"));
        assertEquals("x", sent.getJSONObject("body").getString("name"));

        Item item = new Item();
        item.name = "n";
        Recorder<Item> body = new Recorder<>();
        api.save(item).enqueue(body);
        LocalServer.await(body::done);
        sent = new JSONObject(new String(server.lastBody, StandardCharsets.UTF_8));
        assertEquals("item.save", sent.getString("method"));
        assertEquals("n", sent.getJSONObject("body").getString("name"));

        Recorder<Item> refused = new Recorder<>();
        // An id starting with 'bad' makes the server answer status 7. The test expects that code
        // and msg to be kept and the result to be dropped.
        api.item("bad").enqueue(refused);
        LocalServer.await(refused::done);
        assertEquals(7, refused.response.getCode());
        assertEquals("refused", refused.response.getMsg());
        assertNull(refused.response.getResult());
    }
}
