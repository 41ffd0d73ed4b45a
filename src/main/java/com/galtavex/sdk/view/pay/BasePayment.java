/*
 * Template for a payment flow. start calls placeOrder, and the subclass passes the server's order
 * to handleOrderStatus. That method calls onPaySuccess, reports a failure, or calls launchPay.
 * Subclasses share the order field and the retryCount budget, and they supply UI feedback through
 * showError, showLoading and hideLoading.
 */
package com.galtavex.sdk.view.pay;

import android.app.Activity;
import android.content.Intent;

import com.galtavex.request.ServiceProxyFactory;
import com.galtavex.sdk.data.OrderResult;
import com.galtavex.sdk.net.MainApi;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ResourceUtils;

public abstract class BasePayment<T> {
    protected Activity activity;
    protected OrderResult order;
    /**
     * Retry budget for the subclasses' status polling; they decrement it and it is never reset
     * here.
     */
    public int retryCount = 5;

    public BasePayment(Activity activity) {
        this.activity = activity;
    }

    static MainApi api() {
        // A new service proxy is requested from the factory on each call.
        return ServiceProxyFactory.getInstance().createService(MainApi.class);
    }

    public abstract void onPaySuccess();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected abstract void launchPay(OrderResult order);

    public void start(T payRequest) {
        placeOrder(payRequest);
    }

    public abstract void showError(String msg, int errorCode);

    public abstract void showLoading();

    /**
     * "Paid" calls onPaySuccess; "Fail" or "Timeout" reports code 2; anything else, null included,
     * launches payment. The literal-first equals keeps a null status from throwing.
     */
    protected final void handleOrderStatus(OrderResult order) {
        String payStatus = order.getPayStatus();
        if ("Paid".equals(payStatus)) {
            onPaySuccess();
        } else if ("Fail".equals(payStatus) || "Timeout".equals(payStatus)) {
            showError(ResourceUtils.getString(AppContext.context, "kw_pay_fail"), 2);
        } else {
            launchPay(order);
        }
    }

    protected abstract void placeOrder(T payRequest);

    public abstract void hideLoading();

    public abstract void destroy();

    public final OrderResult getOrder() {
        return order;
    }
}
