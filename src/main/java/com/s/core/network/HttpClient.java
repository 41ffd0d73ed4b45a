/*
 * Sends a form-encoded POST on a new background thread and hands the outcome to a RequestListener
 * on the context's main thread. The URL is built at call time from SCore's server URL and gameId.
 * encode turns params into the body, and read collects the reply. Only an IOException leads to
 * another attempt; any HTTP status, even an error, ends the loop. Only status 200 counts as
 * success, and every other status, including -1 for a failed connection, goes to onFailure.
 */
package com.s.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.s.core.common.SCore;
import com.s.core.config.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 游戏服务器请求：POST 表单到 {服务器地址}{gameId}/{action}，连接失败时最多尝试 tries 次，结果回到主线程
 */
public final class HttpClient {

    public static void request(Context context, final int tries, String action, final Map<String, String> params,
                               final RequestListener listener) {
        // The server URL and gameId are joined with no separator; only the action gets a '/' in
        // front of it.
        final String url = SCore.getInstance().getServerUrl() + SCore.getInstance().getSdkConfig().gameId + "/" + action;
        // Bound to the main looper, so both listener methods run on the main thread whichever
        // thread called request.
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String result = null;
                // code stays -1 only after an IOException. With tries 2, a refused connection is
                // tried twice, while a 500 reply stops after one attempt. With tries 0 the loop
                // never runs and the listener gets onFailure with -1.
                for (int i = 0; i < tries && code == -1; i++) {
                    HttpURLConnection conn = null;
                    try {
                        LogUtil.debug("request " + url + " " + params);
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(15000);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(encode(params).getBytes("UTF-8"));
                        out.close();
                        code = conn.getResponseCode();
                        // For statuses of 400 and above the body is in the error stream, which may
                        // be null; in that case result stays null.
                        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                        result = in != null ? read(in) : null;
                        LogUtil.debug("response " + code + " " + result);
                    } catch (IOException e) {
                        // Resetting to -1 keeps the loop going. The exception message stored in
                        // result is never passed on, because onFailure gets only the status.
                        code = -1;
                        result = e.getMessage();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
                final int status = code;
                final String body = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A 201 or 204 also ends the retry loop, yet it still goes to onFailure
                        // with its status.
                        if (status == HttpURLConnection.HTTP_OK) {
                            listener.onSuccess(body);
                        } else {
                            listener.onFailure(status, "网络请求失败(" + status + ")");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order, and sends a null
     * value as empty. For example, {a=1, b=null} gives 'a=1&b=', and an empty map gives an empty
     * body.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
        }
        return sb.toString();
    }

    /**
     * Reads to the end of the stream in 4 KB chunks, closes it, and decodes the bytes as UTF-8
     * whatever charset the reply declares.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
