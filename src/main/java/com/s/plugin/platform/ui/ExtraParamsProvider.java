package com.s.plugin.platform.ui;

import com.s.core.model.PlatformError;
import com.s.core.model.PlatformResult;
import com.s.plugin.platform.model.LoginVerify;

/**
 * 登录验证结果回调
 */
public interface ExtraParamsProvider {
	/**
	 * 成功登录
	 */
	void onLogin(LoginVerify v);

	/**
	 * 失败
	 */
	void onError(PlatformError error);

	/**
	 * 取消登录
	 */
	void onCancel();
	/**
	 * 是否需要更新
	 */
	void onUpdate(PlatformResult result);
}
