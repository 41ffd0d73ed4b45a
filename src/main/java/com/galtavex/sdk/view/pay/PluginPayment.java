/*
 * Pays through a separate plugin app, which is opened by an explicit component with the order's
 * details as extras. The outcome arrives as a broadcast with action com.galtavex.payment.action.
 * It is accepted only when its client order number matches the one that launchPay stored in
 * SdkConfig. A success starts server polling; a failure reports the broadcast's message and code.
 */
package com.galtavex.sdk.view.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.sdk.data.PayOrder;
import com.galtavex.sdk.data.OrderResult;
import com.galtavex.sdk.data.PayPluginInfo;
import com.galtavex.sdk.data.PayRequest;
import com.galtavex.sdk.data.PayStatusInfo;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.net.BaseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;

public abstract class PluginPayment extends BasePayment {
	/**
	 * Supplies the plugin app's package name used by launchPay.
	 */
	private final PayPluginInfo config;
	/**
	 * Registered in start and unregistered in destroy when it is non-null.
	 */
	private PayResultReceiver receiver;
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs
	 * this object.
	 */
	private Handler handler = new Handler();

	public PluginPayment(Activity activity, PayPluginInfo config) {
		super(activity);
		this.config = config;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void queryOrderStatus() {
		showLoading();

		// Same polling as the other payment types, except that the final failure uses the
		// kw_query_no_order string.
		api().orderQuery(order.getOrderNo()).enqueue(new BaseCallback() {

			private void retryQuery() {
				// Each failed attempt or "Create" status costs one retry from the shared budget of
				// 5, so at most 6 queries are made.
				if (retryCount > 0) {
					--retryCount;
					handler.postDelayed(new Runnable() {
						@Override
						public final void run() {
							queryOrderStatus();
						}
					}, 2000L);
				} else {
					hideLoading();
					showError(ResourceUtils.getString(AppContext.context, "kw_query_no_order"), 2);
				}
			}

			@Override
			protected final void onError(CommonResponse errorResponse) {
				super.onError(errorResponse);
				retryQuery();
			}

			@Override
			public final void onFailure(KwRequestException exception) {
				super.onFailure(exception);
				retryQuery();
			}

			@Override
			protected final void onSuccess(Object payOrder) {
				PayStatusInfo payStatusInfo = (PayStatusInfo) payOrder;

				if (payStatusInfo.getPayStatus().equals("Create")) {
					retryQuery();
				} else if (payStatusInfo.getPayStatus().equals("Paid")) {
					hideLoading();
					onPaySuccess();
				} else if (payStatusInfo.getPayStatus().equals("Fail") || payStatusInfo.getPayStatus().equals("Timeout")) {
					hideLoading();
					showError(ResourceUtils.getString(AppContext.context, "kw_pay_fail"), 2);
				} else {
					hideLoading();
					showError(ResourceUtils.getString(AppContext.context, "kw_pay_fail"), 2);
				}
			}
		});
	}

	@Override
	protected final void launchPay(OrderResult orderResult) {
		PayOrder order = orderResult.getPlugin();
		// Records which order is in flight; PayResultReceiver ignores broadcasts for any other
		// client order number.
		SdkConfig.setExtraInfo(order.getClientOrderNo());
		String packageName = config.getPackageName();

		// The package comes from config, but the activity class name is fixed.
		ComponentName componentName = new ComponentName(packageName, "com.galtavex.payment.PayActivity");
		Intent intent = new Intent();
		intent.setComponent(componentName);
		intent.putExtra("client_order_no", order.getClientOrderNo());
		intent.putExtra("price", order.getPrice());
		intent.putExtra("pay_type", order.getPayType());
		intent.putExtra("subject", order.getSubject());
		intent.putExtra("notify_url", order.getNotifyUrl());
		intent.putExtra("transfer_app_key", order.getTransferAppKey());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
	}

	@Override
	public final void start(Object payRequest) {
		// The order is placed before the receiver is registered.
		super.start(payRequest);
		IntentFilter filter = new IntentFilter("com.galtavex.payment.action");
		// If registration throws, the error is printed and the flow continues, so no plugin
		// broadcast would be seen.
		try {
			this.receiver = new PayResultReceiver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // the result comes from the pay app, another package
				this.activity.registerReceiver(this.receiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				this.activity.registerReceiver(this.receiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void placeOrder(Object payRequest) {
		PayRequest request = (PayRequest) payRequest;
		showLoading();
		api().order(request).enqueue(new PayResultHandler() {
			@Override
			protected void handlePayResult(OrderResult order) {
				super.handlePayResult(order);
				// Stored so that queryOrderStatus can read the server order number after the
				// plugin succeeds.
				PluginPayment.this.order = order;
				handleOrderStatus(order);
				hideLoading();
			}

			@Override
			protected void onError(CommonResponse errorResponse) {
				super.onError(errorResponse);
				hideLoading();
			}

			@Override
			public void onFailure(KwRequestException exception) {
				super.onFailure(exception);
				hideLoading();
			}

			@Override
			protected void onSuccess(Object payOrder) {
				handlePayResult((OrderResult) payOrder);
			}
		});
	}

	@Override
	public final void destroy() {
		Logger.log("KwPlugsPay", "destroy() called");
		// Unregisters only if start created a receiver.
		if (this.receiver != null) {
			activity.unregisterReceiver(this.receiver);
		}
		// Drops any pending retry so that no query starts after teardown.
		handler.removeCallbacksAndMessages(null);
		hideLoading();
	}

	/**
	 * An inner class, so it calls the enclosing payment's queryOrderStatus and showError directly.
	 */
	private final class PayResultReceiver extends BroadcastReceiver {
		private PayResultReceiver() {

		}

		@Override
		public final void onReceive(Context context, Intent data) {
			String clientOrderNo = data.getStringExtra("client_order_no");
			// A missing extra is read as a failure with error code 2.
			boolean success = data.getBooleanExtra("result", false);
			int errorCode = data.getIntExtra("errorCode", 2);
			String msg = data.getStringExtra("msg");

			Logger.log("KwPlugsPay", "onReceive: " + clientOrderNo + " success " + success + " msg " + msg + " \n sdk " + SdkConfig.getExtraInfo());

			// A broadcast with a null order number, or one that differs from the stored number
			// (for example "A1" when "B2" is stored), is ignored.
			if (clientOrderNo != null && clientOrderNo.equals(SdkConfig.getExtraInfo())) {
				if (success) {
					Logger.log("插件支付成功");
					queryOrderStatus();
				} else {
					Logger.log("插件支付失败");
					// msg is null if the broadcast carried no message.
					showError(msg, errorCode);
				}
			}
		}
	}
}
