/*
 * Callback given the finished Request. KwHttpClient adds the configured listeners to every request
 * it enqueues.
 */
package com.galtavex.kwhttp;

/**
 * 执行请求后的回调，
 * 当其对应的的Request执行完毕并返回结果后触发其中相应的方法
 */

public interface ResponseListener<T> {
    void onResponse(Request<T> request);
}
