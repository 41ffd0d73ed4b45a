/*
 * Base for request callbacks that route a parsed response by its code: zero sends the result to
 * onSuccess, any other code goes to onError, and transport failures arrive through onFailure.
 * onStart does nothing here, and the default error paths only log.
 */
package com.galtavex.sdk.net;

import com.galtavex.kwhttp.Callback;
import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.sdk.tools.Logger;

/**
 * 接口回调：status为0时回调onSuccess，否则回调onError
 */
public abstract class BaseCallback<T> extends Callback<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onNext(CommonResponse<T> response) {
        if (response.getCode() == 0) {
            onSuccess(response.getResult());
        } else {
            onError(response);
        }
    }

    protected abstract void onSuccess(T data);

    protected void onError(CommonResponse<T> response) {
        Logger.log("BaseCallback", "onError: " + response.getCode() + " " + response.getMsg());
    }

    @Override
    public void onFailure(KwRequestException error) {
        Logger.log("BaseCallback", "onFailure: " + error);
    }
}
