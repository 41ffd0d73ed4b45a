/*
 * Final response of an executed request: status code, single-valued headers and body bytes. The
 * map and the array are stored as passed. HttpUrlConnectionStack builds these with a null body
 * when it reports redirect failures.
 */
package com.galtavex.kwhttp;

import java.util.Map;

/**
 * HTTP响应
 */

public final class HttpResponse {
    /**
     * 请求响应状态码
     */
    private final int statusCode;
    /**
     * 响应头
     */
    private final Map<String, String> headers;
    /**
     * 响应Body，可能为空
     */
    private final byte[] body;

    public HttpResponse(int statusCode, Map<String, String> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final Map<String, String> getHeaders() {
        return headers;
    }

    public final byte[] getBody() {
        return body;
    }
}
