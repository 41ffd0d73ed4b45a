/*
 * Creating this object shows a loading indicator and sends the "order" request at once. When the
 * request returns, the response is parsed into a PayOrder. A successful order goes to
 * onOrderCreated. A server-side refusal shows a blocking dialog, and a transport failure shows a
 * toast and reports onPayError. The callback and listener refer to the same object.
 */
package com.s.plugin.platform.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.s.core.common.UiHelper;
import com.s.core.config.LogUtil;
import com.s.core.config.ProgressDialogHelper;
import com.s.core.locale.LocaleStrings;
import com.s.core.model.PlatformError;
import com.s.core.network.HttpClient;
import com.s.core.network.RequestListener;
import com.s.plugin.platform.model.PayOrder;
import com.s.plugin.platform.task.PayOrderListener;

import java.util.Map;

/**
 * 预充值远程请求处理中心
 */
public final class PayOrderTask extends ProgressDialogHelper {
	private PayOrderListener listener;

	public PayOrderTask(Context context, Map<String, String> params, final PayOrderListener callback) {
		super(context);
		listener = callback;
		showLoading(LocaleStrings.getInstance().getString("loading"));
		HttpClient.request(getContext(), 2, "order",params, new RequestListener() {
			@Override
			public void onSuccess(String result) {
				// The indicator is hidden before branching, so it closes on every response.
				hideLoading();
				final PayOrder order = new PayOrder(result);
				if (order.success) {
					// 回调支付
					callback.onOrderCreated(order);
				} else {
					showOrderDialog(order);
				}
			}

			@Override
			public void onFailure(int error, String message) {
				hideLoading();
				UiHelper.showToast(getContext(), message);
				listener.onPayError(new PlatformError(error, message));
			}
		});
	}

	private void showOrderDialog(PayOrder order) {
		String btnText = LocaleStrings.getInstance().getString("confirm");
		// Code 30010 changes the button text and makes the click report an error. For any other
		// failed code, the click only closes the dialog.
		if (30010 == order.resultCode) {
			LogUtil.error("充值关闭");
			btnText = LocaleStrings.getInstance().getString("continue_the_game");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(order.title);
		builder.setMessage(order.message);
		// The dialog cannot be cancelled, so the button is the only way to close it and reach the
		// 30010 error report.
		builder.setCancelable(false);
		builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (30010 == order.resultCode) { // 关闭充值
					// If the server gave no message, the literal fallback text is sent with code
					// 30010.
					listener.onPayError(new PlatformError(30010, order.message != null? order.message: "充值关闭"));
				}
			}
		});
		builder.show();
	}
}
