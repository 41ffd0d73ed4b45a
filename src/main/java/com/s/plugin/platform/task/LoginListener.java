/*
 * Receives LoginTask's outcomes: onPlatformResult when the reply carries update info, then either
 * onLoginVerify or onLoginError.
 */
package com.s.plugin.platform.task;

import com.s.core.model.PlatformError;
import com.s.core.model.PlatformResult;
import com.s.plugin.platform.model.LoginVerify;

/**
 * 登录验证结果回调
 */
public interface LoginListener {
    void onLoginVerify(LoginVerify result);

    void onLoginError(PlatformError error);

    void onPlatformResult(PlatformResult result);
}
