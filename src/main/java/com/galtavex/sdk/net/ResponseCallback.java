/*
 * Reports each request's progress to a shared ObservableLoadStatus: LOADING on start, LOADED on a
 * zero code, and LOAD_ERROR on a non-zero code or a transport failure. Server errors also toast
 * the response's msg when it is non-empty.
 */
package com.galtavex.sdk.net;

import android.text.TextUtils;

import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.sdk.tools.ToastUtils;

/**
 * 带加载状态的回调：请求过程同步到ObservableLoadStatus，服务端错误提示msg
 */
public class ResponseCallback<T> extends BaseCallback<T> {
    private final ObservableLoadStatus status;

    public ResponseCallback(ObservableLoadStatus status) {
        this.status = status;
    }

    @Override
    public void onStart() {
        super.onStart();
        status.setStatus(ObservableLoadStatus.LoadStatus.LOADING_STATUS_LOADING);
    }

    /**
     * Subclasses that override this must call super, or the status stays at LOADING.
     */
    @Override
    protected void onSuccess(T data) {
        status.setStatus(ObservableLoadStatus.LoadStatus.LOADING_STATUS_LOADED);
    }

    @Override
    protected void onError(CommonResponse<T> response) {
        super.onError(response);
        status.setStatus(ObservableLoadStatus.LoadStatus.LOADING_STATUS_LOAD_ERROR);
        // TextUtils.isEmpty treats both null and empty as empty, so neither shows a toast.
        if (!TextUtils.isEmpty(response.getMsg())) {
            ToastUtils.show(response.getMsg());
        }
    }

    @Override
    public void onFailure(KwRequestException error) {
        super.onFailure(error);
        status.setStatus(ObservableLoadStatus.LoadStatus.LOADING_STATUS_LOAD_ERROR);
    }
}
