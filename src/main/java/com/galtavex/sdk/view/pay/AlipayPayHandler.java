/*
 * Runs an Alipay payment in three stages. First, start places the order, and the returned order
 * decides, through handleOrderStatus, whether to launch a payment. Next, launchPay checks that the
 * Alipay app is installed and runs PayTask.payV2 on a worker thread, then hands the result map to
 * AlipayResultHandler on the handler's looper. A client-side success is then confirmed by polling
 * the server order status every 2 seconds, drawing on the shared retryCount budget. The handler is
 * created in start, so launchPay and the retries need start to have run first.
 */
package com.galtavex.sdk.view.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.sdk.base.BaseActivity;
import com.galtavex.sdk.data.OrderResult;
import com.galtavex.sdk.data.PayRequest;
import com.galtavex.sdk.data.PayStatusInfo;
import com.galtavex.sdk.net.BaseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class AlipayPayHandler extends BasePayment {

    /**
     * Set in start and cleared of pending work in destroy. It carries both the PayTask result
     * message and the delayed query retries.
     */
    private AlipayResultHandler handler;

    public AlipayPayHandler(BaseActivity activity) {
        super(activity);
    }

    /**
     * Alipay's outcome comes back as the return value of payV2, not as an activity result, so
     * there is nothing to handle here.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected final void launchPay(final OrderResult order) {
        final String alipayOrder = order.getAlipayOrder();
        // When the install check fails, no payment thread is started; the check has already
        // reported the error.
        if (!checkAppAlipayInstall(order)) {
            return;
        }

        // payV2 blocks until the Alipay flow ends, so it runs on its own thread rather than on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                PayTask task = new PayTask(activity);
                Map<String, String> result = task.payV2(alipayOrder, true);
                // Message what 1 is the only case AlipayResultHandler handles. This line needs
                // handler to be non-null, which means start must have run.
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    // Returns false when Alipay is missing on API 27+, after sending the user to the app store
    private boolean checkAppAlipayInstall(OrderResult order) {
        String packageName = "com.eg.android.AlipayGphone";
        boolean isPackageInstalled = AppUtils.isPackageInstalled(AppContext.context, packageName);
        // Below API 27 the install result is ignored, and payment goes ahead even when Alipay is
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (!isPackageInstalled) {
                try {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, ResourceUtils.getString(AppContext.context, "kw_no_install_app_store"), Toast.LENGTH_SHORT).show();
                }
                // Error code 1 is the same code used below for a user cancel.
                showError(ResourceUtils.getString(AppContext.context, "kw_no_install_alipay"), 1);
                Toast.makeText(this.activity, ResourceUtils.getString(AppContext.context, "kw_please_install_alipay"), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public final void start(Object payRequest) {
        super.start(payRequest);
        // The handler is created after super.start has sent the order request, so it is in place
        // before any launchPay or retry uses it.
        handler = new AlipayResultHandler(this);
    }

    @Override
    protected final void placeOrder(Object payRequest) {
        PayRequest request = (PayRequest) payRequest;
        showLoading();

        api().order(request).enqueue(new PayResultHandler() {
            @Override
            protected final void handlePayResult(OrderResult order) {
                super.handlePayResult(order);
                // The order is stored before handleOrderStatus because queryOrderStatus later
                // reads its order number from this field.
                AlipayPayHandler.this.order = order;
                handleOrderStatus(order);
                // Loading is hidden once launchPay has been started; queryOrderStatus shows it
                // again when polling begins.
                hideLoading();
            }

            @Override
            protected final void onError(CommonResponse errorResponse) {
                super.onError(errorResponse);
                hideLoading();
            }

            @Override
            public final void onFailure(KwRequestException exception) {
                super.onFailure(exception);
                hideLoading();
            }

            @Override
            protected final void onSuccess(Object payOrder) {
                // The order response body is assumed to be an OrderResult.
                handlePayResult((OrderResult) payOrder);
            }
        });
    }

    @Override
    public final void destroy() {
        hideLoading();
        if (handler != null) {
            // Removes both a queued PayTask result and any pending 2-second query retry, so
            // neither runs after teardown.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Static, and holds its owner through a WeakReference so that a queued message does not keep
     * the payment object alive. If the owner has been collected, the result is dropped.
     */
    public static final class AlipayResultHandler extends Handler {

        private WeakReference<AlipayPayHandler> owner;

        private AlipayResultHandler(AlipayPayHandler alipayPayHandler) {
            owner = new WeakReference<>(alipayPayHandler);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //noinspection unchecked
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    AlipayPayHandler payHandler = owner.get();
                    if (payHandler != null) {
                        // A null map leaves aliPayResult null, which leads to the "empty result"
                        // error.
                        PayResult aliPayResult = null;
                        if (result != null) {
                            aliPayResult = new PayResult(result);
                            Logger.log("launcherAlipayResult() called with: aliPayResult = [" + aliPayResult + "]");
                        }

                        // Maps the result: null gives code 2; "9000" starts a server query; "6001"
                        // gives code 1 with the memo appended; anything else gives code 2. For
                        // example, resultStatus "6001" with memo "m" calls showError with
                        // kw_pay_fail + "m" and code 1.
                        if (aliPayResult == null) {
                            payHandler.showError(ResourceUtils.getString(AppContext.context, "kw_pay_result_empty"), 2);
                        } else if (aliPayResult.isSuccess()) {
                            // The client-side success is not trusted on its own; onPaySuccess
                            // fires only after the server reports "Paid".
                            payHandler.queryOrderStatus();
                        } else if (aliPayResult.isCancelled()) {
                            payHandler.showError(ResourceUtils.getString(AppContext.context, "kw_pay_fail") + aliPayResult.getMemo(), 1);
                        } else {
                            payHandler.showError(ResourceUtils.getString(AppContext.context, "kw_pay_fail") + aliPayResult.getMemo(), 2);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Polls the server for the order's status, with up to retryCount retries spaced 2 seconds
     * apart.
     */
    private void queryOrderStatus() {
        showLoading();
        api().orderQuery(order.getOrderNo()).enqueue(new BaseCallback() {

            private void retryQuery() {
                // retryCount is shared from BasePayment, starts at 5 and is not reset in this
                // code. One payment therefore makes at most 6 queries (the first plus 5 retries)
                // before giving up.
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

                // "Create" means the order is not settled yet, so polling continues and uses one
                // retry.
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
}
