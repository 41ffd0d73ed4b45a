package com.galtavex.sdk;

/**
 * @desc: sdk调用登录接口的监听
 */
public interface KwLoginListener {
    /**
     * 登录成功
     */
    void onLoginSuccess(KwUserInfo user);

    /**
     * 登录失败
     *
     * @param message 失败原因
     */
    void onFail(String message);
}
