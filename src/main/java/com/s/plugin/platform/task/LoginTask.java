/*
 * Creating the object does all the work. It shows a loading dialog, POSTs params to the 'login'
 * action with up to two attempts, and reports through LoginListener on the main thread. In both
 * outcomes the dialog is hidden before the listener is called.
 */
package com.s.plugin.platform.task;

import android.content.Context;

import com.s.core.config.ProgressDialogHelper;
import com.s.core.locale.LocaleStrings;
import com.s.core.model.PlatformError;
import com.s.core.network.HttpClient;
import com.s.core.network.RequestListener;
import com.s.plugin.platform.model.LoginVerify;

import java.util.Map;

/**
 * 登录验证远程请求：平台登录得到的 userId、token 交给游戏服务器验证
 */
public final class LoginTask extends ProgressDialogHelper {

	public LoginTask(Context context, Map<String, String> params, final LoginListener listener) {
		super(context);
		showLoading(LocaleStrings.getInstance().getString("loading"));
		HttpClient.request(getContext(), 2, "login", params, new RequestListener() {
			@Override
			public void onSuccess(String result) {
				hideLoading();
				LoginVerify verify = new LoginVerify(result);
				// Update info is passed on before the verdict and independently of it, so a single
				// reply can trigger both calls.
				if (verify.updateInfo != null) {
					listener.onPlatformResult(verify.updateInfo);
				}
				// A reply without user info counts as a failure even with HTTP 200, and reports
				// the reply's own code and message.
				if (verify.userInfo != null) {
					listener.onLoginVerify(verify);
				} else {
					listener.onLoginError(new PlatformError(verify.resultCode, verify.message));
				}
			}

			@Override
			public void onFailure(int error, String message) {
				hideLoading();
				// HTTP and connection failures pass the status, which is -1 when no attempt got a
				// response.
				listener.onLoginError(new PlatformError(error, message));
			}
		});
	}
}
