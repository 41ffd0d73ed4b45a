/*
 * Holds one raw response from HttpStack: status, single-valued headers, declared body length and
 * body stream. RequestExecutor reads the stream into bytes and closes it, then turns the result
 * into an HttpResponse, so the stream is consumed once.
 */
package com.galtavex.kwhttp;

import java.io.InputStream;
import java.util.Map;

/**
 * NetworkResponse是HTTP响应的封装，
 * 与{@link HttpResponse}不同的是，
 * {@link HttpResponse}用于执行Request后得到的最后响应，
 * 而此类{@link NetworkResponse}仅仅表示执行Request过程中的某一次Response。
 */

public final class NetworkResponse {
    /**
     * 请求响应状态码
     */
    private final int statusCode;
    /**
     * 响应头
     */
    private final Map<String, String> headers;
    /**
     * 响应Body体的长度，
     * 若无则为-1
     */
    private final int contentLength;
    /**
     * 响应Body体输入流，
     * 可能为空
     */
    private final InputStream stream;

    /**
     * Used for responses without a body: the length is -1 and the stream is null, which
     * RequestExecutor treats as an empty body.
     */
    public NetworkResponse(int statusCode, Map<String, String> headers) {
        this(statusCode, headers, -1, null);
    }

    public NetworkResponse(int statusCode, Map<String, String> headers,
                           int contentLength, InputStream stream) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.contentLength = contentLength;
        this.stream = stream;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    public final int getContentLength() {
        return this.contentLength;
    }

    public final InputStream getStream() {
        return this.stream;
    }

}
