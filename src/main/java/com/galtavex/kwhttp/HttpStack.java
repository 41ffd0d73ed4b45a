/*
 * Performs one request and returns its status, headers and body stream. RequestExecutor calls it
 * once per attempt.
 */
package com.galtavex.kwhttp;

import com.galtavex.kwhttp.error.KwRequestException;

import java.io.IOException;

/**
 * 一个请求网络资源的执行类，
 * RequestExecutor通过它来执行请求
 *
 * @see RequestExecutor
 */

public interface HttpStack {
    NetworkResponse performRequest(Request request) throws KwRequestException, IOException;
}
