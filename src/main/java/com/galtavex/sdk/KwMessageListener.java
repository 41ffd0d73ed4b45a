/*
 * Callback with a plain success, or a failure message, for SDK operations.
 */
package com.galtavex.sdk;

/**
 * @desc: sdk调用消息的监听
 */
public interface KwMessageListener {
    void onSuccess();

    void onFail(String errMsg);
}
