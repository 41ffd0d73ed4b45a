/*
 * Pays through WebPayActivity using the order's huifubaoWebOrder and otherwise follows the same
 * flow as H5Payment. The activity's result comes back on request code 1000. On RESULT_OK the
 * server is polled up to retryCount more times, 2 seconds apart; otherwise the extras' message and
 * code are reported. The polling handler is bound to the main looper.
 */
package com.galtavex.sdk.view.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.sdk.data.OrderResult;
import com.galtavex.sdk.data.PayRequest;
import com.galtavex.sdk.data.PayStatusInfo;
import com.galtavex.sdk.net.BaseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.view.webpay.WebPayActivity;

public abstract class WebPayment extends BasePayment {
	/**
	 * Carries the delayed query retries; destroy clears it.
	 */
	private Handler handler;

	public WebPayment(Activity activity) {
		super(activity);
		// The main looper keeps retries on the main thread whatever thread runs the network
		// callback.
		this.handler = new Handler(Looper.getMainLooper());
	}

	private void queryOrderStatus() {
		showLoading();

		// Every attempt calls showLoading, and each settled outcome calls hideLoading before
		// reporting.
		api().orderQuery(order.getOrderNo()).enqueue(new BaseCallback() {

			private void retryQuery() {
				// Counts down the shared budget. Starting from 5, the sixth failed or "Create"
				// answer ends polling with kw_find_no_order.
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
					showError(ResourceUtils.getString(AppContext.context, "kw_find_no_order"), 2);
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

				// Polling continues only while the status is "Create".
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
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1000 is handled; other results are ignored.
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				queryOrderStatus();
			} else {
				String payMessage;
				int payCode;
				if (data != null) {
					// The code falls back to 2 if the extra is absent; the message may be null.
					payCode = data.getIntExtra("key_pay_result_code", 2);
					payMessage = data.getStringExtra("key_pay_result_message");
				} else {
					payCode = 2;
					// Used when the activity returned no data at all.
					payMessage = "其他错误";
				}
				showError(payMessage, payCode);
			}
		}
	}

	@Override
	protected final void launchPay(OrderResult order) {
		// Uses the huifubaoWebOrder payload rather than the one H5Payment uses.
		WebPayActivity.start(activity, order.getHuifubaoWebOrder(), order.getOrderNo());
	}

	@Override
	protected final void placeOrder(Object payRequest) {
		PayRequest request = (PayRequest) payRequest;
		showLoading();
		api().order(request).enqueue(new PayResultHandler() {
			@Override
			protected void handlePayResult(OrderResult order) {
				super.handlePayResult(order);
				// Stored before handleOrderStatus, since a later status query reads its order
				// number.
				WebPayment.this.order = order;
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
		hideLoading();
		// Removes pending retries so that no query runs after teardown.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
