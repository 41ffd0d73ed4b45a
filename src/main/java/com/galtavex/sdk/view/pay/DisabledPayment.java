/*
 * Places an order like the other payment types, but launchPay reports a failure (code 2) instead
 * of opening any payment UI. An order the server already marks "Paid" still reaches onPaySuccess
 * through handleOrderStatus.
 */
package com.galtavex.sdk.view.pay;

import android.app.Activity;
import android.content.Intent;

import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.sdk.data.OrderResult;
import com.galtavex.sdk.data.PayRequest;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ResourceUtils;

public abstract class DisabledPayment extends BasePayment {

    public DisabledPayment(Activity activity) {
        super(activity);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected final void launchPay(OrderResult order) {
        showError(ResourceUtils.getString(AppContext.context, "kw_pay_fail"), 2);
    }

    @Override
    protected final void placeOrder(Object payRequest) {
        PayRequest request = (PayRequest) payRequest;
        showLoading();
        api().order(request).enqueue(new PayResultHandler() {
            @Override
            protected void handlePayResult(OrderResult order) {
                super.handlePayResult(order);
                // The order is stored so that getOrder returns it even though no payment is
                // launched.
                DisabledPayment.this.order = order;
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
        // No handler or receiver exists here, so teardown only hides loading.
        hideLoading();
    }
}
