/*
 * Runs a request through the HttpStack with retries, and turns the raw result into an HttpResponse
 * or a DownloadResponse, or throws. Both execute methods loop after resetting the shared
 * retryCount. They call checkRetry for 401, 403, socket timeouts and, when retryOnServerError is
 * set, 5xx statuses, and checkRetry throws once the limit is reached. Other 4xx statuses become
 * ClientErrorException; any other status outside 2xx, and any other IOException, becomes
 * ServerErrorException. execute reads the whole body through a pooled buffer before classifying
 * the status, so its exceptions carry the body.
 */
package com.galtavex.kwhttp;

import android.util.Log;

import com.galtavex.kwhttp.download.DownloadHandler;
import com.galtavex.kwhttp.download.DownloadRequest;
import com.galtavex.kwhttp.download.DownloadResponse;
import com.galtavex.kwhttp.error.ClientErrorException;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.kwhttp.error.ServerErrorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * RequestExecutor负责发送HTTP请求
 */

public final class RequestExecutor {
    private final ByteArrayPool byteArrayPool;
    private HttpStack httpStack;
    /**
     * maxRetries bounds the total number of attempts per call, counting the first attempt.
     */
    private int maxRetries = 3, retryCount;
    private boolean retryOnServerError;

    RequestExecutor(HttpStack httpStack) {
        this.httpStack = httpStack;
        this.byteArrayPool = new ByteArrayPool();
    }

    /**
     * 检查是否继续重试请求
     *
     * @param response 当通过响应码检测失败时，传入Response以便构建异常信息
     */
    private void checkRetry(HttpResponse response) throws ServerErrorException {
        // Every retryable cause in one call shares this count. With maxRetries 3, failures one and
        // two retry and the third throws, so at most three attempts run. A null response means the
        // exception carries no HTTP data, as after a timeout.
        retryCount++;
        if (retryCount >= maxRetries) throw new ServerErrorException("服务器异常", response);
    }

    /**
     * 根据请求构造Http请求
     */
    public final HttpResponse execute(final Request request) throws KwRequestException {
        retryCount = 0;

        while (true) {
            try {
                NetworkResponse response = httpStack.performRequest(request);
                int statusCode = response.getStatusCode();

                // The body is read, and its stream closed, before the status is checked, so the
                // stream is released even when an exception follows. A null stream, as for 204 or
                // 304, becomes an empty array.
                byte[] responseContents = response.getStream() != null ?
                        readStream(response.getStream(), response.getContentLength()) : new byte[0];

                // 401 and 403 are retried with the same request, and this branch is tested before
                // the general 4xx branch can catch them.
                if (statusCode == 401 || statusCode == 403) {
                    checkRetry(new HttpResponse(statusCode,
                            response.getHeaders(), responseContents));
                } else if (statusCode >= 400 && statusCode <= 499) {
                    throw new ClientErrorException("资源异常", new HttpResponse(statusCode,
                            response.getHeaders(), responseContents));
                } else if (statusCode >= 500 && statusCode <= 599) {
                    // retryOnServerError defaults to false, so a 5xx status normally fails at
                    // once.
                    if (retryOnServerError) {
                        checkRetry(new HttpResponse(statusCode,
                                response.getHeaders(), responseContents));
                    } else {
                        throw new ServerErrorException("服务器异常", new HttpResponse(statusCode,
                                response.getHeaders(), responseContents));
                    }
                } else if (statusCode >= 200 && statusCode <= 299) {
                    return new HttpResponse(statusCode,
                            response.getHeaders(), responseContents);
                } else {
                    // Remaining statuses, such as 1xx or a 3xx returned without a Location header,
                    // count as server errors.
                    throw new ServerErrorException("服务器异常", new HttpResponse(statusCode,
                            response.getHeaders(), responseContents));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Only socket timeouts are retried. Any other IOException, such as an unknown
                // host, ends the call at once.
                if (e instanceof SocketTimeoutException) {
                    checkRetry(null);
                } else {
                    throw new ServerErrorException("请求网络超时", e);
                }
            }
        }
    }

    public final DownloadResponse executeToFile(final DownloadRequest request) throws KwRequestException {
        retryCount = 0;

        // The DownloadHandler becomes the stack's listener, so its onPrepare and onComplete run
        // around every download attempt. It stays set for later calls through the same stack.
        if (httpStack instanceof HttpUrlConnectionStack)
            ((HttpUrlConnectionStack) httpStack).setListener(new DownloadHandler()); //设置下载代理监听

        while (true) {
            try {
                NetworkResponse response = httpStack.performRequest(request);
                int statusCode = response.getStatusCode();

                // Unlike execute, this method never reads the body stream, and its error
                // exceptions carry no HttpResponse.
                if (statusCode == 401 || statusCode == 403) {
                    checkRetry(null);
                } else if (statusCode >= 400 && statusCode <= 499) {
                    throw new ClientErrorException("资源异常", null);
                } else if (statusCode >= 500 && statusCode <= 599) {
                    if (retryOnServerError) {
                        checkRetry(null);
                    } else {
                        throw new ServerErrorException("服务器异常", (HttpResponse) null);
                    }
                } else if (statusCode >= 200 && statusCode <= 299) {
                    // Success returns a File for the request's path; this method writes nothing to
                    // that file itself.
                    return new DownloadResponse(statusCode, "success",
                            new File(request.getPath()), null);
                } else {
                    throw new ServerErrorException("服务器异常", (HttpResponse) null);
                }
            } catch (IOException e) {
                if (e instanceof SocketTimeoutException) {
                    checkRetry(null);
                } else {
                    throw new ServerErrorException("请求网络超时", e);
                }
            }
        }
    }

    private byte[] readStream(InputStream in, int contentLength) throws ServerErrorException, IOException {
        // contentLength is passed on to the output stream and may be -1 when the server sent none.
        PooledByteArrayOutputStream out = new PooledByteArrayOutputStream(this.byteArrayPool, contentLength);
        byte[] buffer = null;
        try {
            // A null stream is an error here. The finally block still runs, and handing back the
            // still-null buffer has no effect, because returnBuffer ignores null.
            if (in == null) throw new ServerErrorException("服务器异常");

            // Borrows a pooled array of at least 1024 bytes. Each read uses the array's full
            // length, which may be larger than 1024.
            buffer = this.byteArrayPool.getBuffer(1024);
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // Cleanup always closes the input, which for DisconnectingInputStream also
            // disconnects, and then returns the buffer to the pool. A failure while closing is
            // only logged.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                Log.v("BasicConnection", "Error occurred when closing InputStream");
            }
            this.byteArrayPool.returnBuffer(buffer);
            out.close();
        }
    }


}
