/*
 * Receives a request with its response and returns an HttpResponse, possibly a replacement.
 */
package com.galtavex.kwhttp;

/**
 * 请求响应拦截器
 */

public interface ResponseInterceptor {
    HttpResponse intercept(Request request, HttpResponse response);
}
