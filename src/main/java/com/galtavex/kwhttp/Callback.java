/*
 * Receives one request's outcome: Request delivers onNext with the parsed response or onFailure
 * with the error on the main thread, at most once.
 */
package com.galtavex.kwhttp;

import com.galtavex.kwhttp.error.KwRequestException;

public abstract class Callback<T> {

    /**
     * 请求开始回调
     */
    public abstract void onStart();

    /**
     * 返回数据回调
     */
    public abstract void onNext(CommonResponse<T> response);

    /**
     * 出错回调
     */
    public abstract void onFailure(KwRequestException error);
}
