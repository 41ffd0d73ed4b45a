/*
 * Callback reporting an integer status on success, or an error message.
 */
package com.galtavex.sdk;

/**
 * @desc: 供外部游戏使用的状态监听---带状态
 */
public interface KwStatesListener {
    void onSuccess(int status);

    void onFail(String errMsg);
}
