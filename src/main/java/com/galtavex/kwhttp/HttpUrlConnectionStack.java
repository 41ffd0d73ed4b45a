/*
 * Sends a Request over HttpURLConnection and returns the first response that is not a followed
 * redirect. performRequest loops: it builds the URL, appending query parameters for GET, and opens
 * a connection, through a proxy on certain mobile networks. It sets timeouts and headers, lets the
 * ConnectionListener adjust the connection, writes the body for POST and PUT, then reads the
 * status. Permanent and temporary redirects repeat the loop with the resolved Location until
 * maxRedirects is exceeded; any other status ends the loop. The url, redirected flag and redirect
 * count are instance fields shared by every call on the same stack.
 */
package com.galtavex.kwhttp;

import android.text.TextUtils;

import com.galtavex.kwhttp.download.DownloadRequest;
import com.galtavex.kwhttp.download.DownloadResponse;
import com.galtavex.kwhttp.error.ClientErrorException;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.kwhttp.error.ServerErrorException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基于HttpURLConnection的网络栈
 */
public final class HttpUrlConnectionStack implements HttpStack {
    private static final Charset utf8 = Charset.forName("UTF-8");
    private ConnectionListener listener;
    private int connectTimeout = 5 * 1000,
            readTimeout = 8 * 1000;
    private boolean followRedirects = true,
            redirected;
    /**
     * 最大跳转次数
     */
    private int maxRedirects = 2;
    /**
     * 当前跳转次数
     */
    private int redirectCount;
    private URL url;

    /**
     * Collapses multi-valued headers to one value per name. Each value overwrites the previous
     * one, so the last one listed is kept; for example, two Set-Cookie values leave only the
     * second.
     */
    private static Map<String, String> toSingleValueMap(Map<String, List<String>> headerMap) {
        Map<String, String> headers = new HashMap<String, String>();

        for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
            for (String value : entry.getValue()) {
                headers.put(entry.getKey(), value);
            }
        }

        return headers;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final NetworkResponse performRequest(Request request) throws KwRequestException, IOException {
        HttpURLConnection connection;
        int status;
        // Reset on each call, so an earlier request's redirect chain does not count against this
        // one.
        redirectCount = 0;
        while (true) {

            HttpUtils.isNetworkAvailable();

            //如果不是跳转地址，则发起新的请求
            if (!redirected) {
                // On the first pass the URL comes from the request. After a redirect the field
                // already holds the resolved target, so it is kept and the flag is cleared. For
                // GET, a non-empty query string is appended after a question mark.
                if (request.getMethod().equals(RequestMethodType.GET)) {
                    String params = HttpUtils.toQueryString(request.getParams());
                    url = new URL(TextUtils.isEmpty(params) ? request.getUrl() : request.getUrl() + "?" + params);
                } else {
                    url = new URL(request.getUrl());
                }

            } else redirected = false;

            String port = "";

            // getPort is -1 when the URL names no port, and then no port is logged. The query
            // string is left out of the log.
            if (url.getPort() >= 0) port = ":" + url.getPort();
            Logger.debug("HttpConnection", "performRequest: " + url.getProtocol() + "://"
                    + url.getHost() + port + url.getPath());

            //解决移动网络问题
            Proxy proxy = null;
            // When the network extra info equals either listed name, the connection goes through a
            // fixed HTTP proxy on port 80. Otherwise it connects directly.
            String extraInfo = HttpUtils.getNetworkExtraInfo();
            if (extraInfo != null && (extraInfo.equals("cmwap")
                    || extraInfo.equals("uniwap"))) {
                // 对于uniwap和cmwap，走10.0.0.172这个代理
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
            }
            if (proxy != null) connection = (HttpURLConnection) url.openConnection(proxy);
            else connection = (HttpURLConnection) url.openConnection();

            // The enum constant's name, GET, POST or PUT, is used as the HTTP method string.
            connection.setRequestMethod(request.getMethod().name());
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // These fixed headers are set first, so applyHeaders, which runs after them, can
            // override any of them with the request's own headers.
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Content-Type", request.getEncoding());

            //将自定义头信息填充
            applyHeaders(connection, request);

            // onPrepare runs after all headers are set and before any body is written. If it
            // throws an IOException, a download request's failure callback is told, and the
            // exception is rethrown in every case.
            if (listener != null) {
                try {
                    listener.onPrepare(request, connection);
                } catch (IOException e) {
                    if (request instanceof DownloadRequest) {
                        ((DownloadRequest) request).notifyFailure(new DownloadResponse(500, "fail", null, new ClientErrorException(e.getMessage())));
                    }
                    throw e;
                }
            }


            //设置参数
            if (request.getMethod().equals(RequestMethodType.POST)) {
                // POST and PUT need doOutput set before getOutputStream can be used, and caching
                // is turned off for them.
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Multipart is chosen only when the encoding equals this exact string, and the
                // boundary passed matches the one inside it. Otherwise a non-empty body string is
                // written as UTF-8.
                if (request.getEncoding().equals("multipart/form-data;charset=utf-8;boundary=kwboundary")) {
                    HttpUtils.writeMultipart(request.getParams(), request.getFiles(), connection.getOutputStream(), "kwboundary");
                } else if (!TextUtils.isEmpty(request.getBody())) {
                    // Closing the writer in finally also closes the connection's output stream,
                    // even when the write fails.
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), utf8));
                    try {
                        writer.write(request.getBody());
                    } finally {
                        writer.close();
                    }
                }
            } else if (request.getMethod().equals(RequestMethodType.PUT)) {
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // A PUT writes only the request's files; a PUT without files writes nothing.
                if (request.getFiles() != null && request.getFiles().size() > 0) {
                    HttpUtils.writeFiles(request.getFiles(), connection.getOutputStream());
                }
            }

            //获取响应

            //No header available results in -1, so throw.
            status = connection.getResponseCode();
            if (status == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            //Response is guaranteed to have no body if it
            //falls into either of these categories.
            if ((100 <= status && status < 200) || status == HttpURLConnection.HTTP_NO_CONTENT || status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // These bodyless statuses return without a stream. The connection is not wrapped
                // for later disconnection, and the listener's onComplete is not called.
                return new NetworkResponse(status, toSingleValueMap(connection.getHeaderFields()));
            } else if (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP) { //跳转至其他地址获取资源
                // With following turned off, a redirect is an error that carries the status and
                // headers but no body.
                if (!followRedirects) {
                    throw new KwRequestException("资源错误", new HttpResponse(status, toSingleValueMap(connection.getHeaderFields()), null));
                }

                // The count is increased before the check. With maxRedirects 2, the first two
                // redirects are followed and the third throws.
                if (++redirectCount > maxRedirects) {
                    throw new KwRequestException("资源错误", new HttpResponse(status, toSingleValueMap(connection.getHeaderFields()), null));
                }

                String location = connection.getHeaderField("Location");
                // A redirect without a Location header leaves the loop and is returned like any
                // other response, body stream included.
                if (location == null) break;

                connection.disconnect();
                // Resolving against the current URL handles relative Location values. The next
                // pass skips URL building because redirected is set, and a POST body is written
                // again to the new target.
                url = new URL(url, location);
                redirected = true;

            } else break;
        }

        // onComplete runs once, for the final response. For a download request, an IOException
        // from it goes to the failure callback and is not rethrown, so the response is still
        // returned.
        if (listener != null) {
            try {
                listener.onComplete(request, connection);
            } catch (IOException e) {
                if (!(request instanceof DownloadRequest)) throw e;
                ((DownloadRequest) request).notifyFailure(new DownloadResponse(500, "fail", null, new ServerErrorException(e.getMessage())));
            }
        }

        // getContentLength is -1 when the length is unknown. The body stream is opened inside
        // DisconnectingInputStream, and closing that stream disconnects the connection.
        return new NetworkResponse(status, toSingleValueMap(connection.getHeaderFields()),
                connection.getContentLength(),
                new DisconnectingInputStream(connection));
    }


    private static void applyHeaders(HttpURLConnection connection, Request request) {
        // Each request header is applied with setRequestProperty, which replaces any earlier value
        // under the same name, including the fixed headers set before.
        for (String name : (Set<String>) request.getHeaders().keySet()) {
            connection.setRequestProperty(name, (String) request.getHeaders().get(name));
        }
    }

    /**
     * The listener is stored on this stack and applies to every later performRequest call.
     */
    public final void setListener(ConnectionListener listener) {
        this.listener = listener;
    }
}
