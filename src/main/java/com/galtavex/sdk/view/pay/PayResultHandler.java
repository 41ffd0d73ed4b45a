/*
 * Turns a successful order response into a payable order: onSuccess casts the data to an
 * OrderResult, and handlePayResult stores the response body in the field that matches its pay
 * type.
 */
package com.galtavex.sdk.view.pay;

import com.google.gson.Gson;
import com.galtavex.sdk.data.PayOrder;
import com.galtavex.sdk.data.OrderResult;
import com.galtavex.sdk.net.BaseCallback;

public class PayResultHandler<T> extends BaseCallback {

    protected void handlePayResult(OrderResult orderResult) {
        Gson gson = new Gson();
        Object body = orderResult.getBody();
        switch (orderResult.getPayType()) {
            case "KWCoin":
                break;
            case "KWAlipayNative":
                orderResult.setAlipayOrder(String.valueOf(body));
                break;
            case "YiJieWechatH5":
            case "YiJieAlipayH5":
                orderResult.setYijieWebOrder(String.valueOf(body));
                break;
            case "PayCenterWechatNative":
            case "PayCenterAlipayNative":
                // The body is a generic Object, so it is written back to JSON and parsed as a
                // PayOrder; KWCoin and unlisted pay types leave the result unchanged.
                PayOrder payOrder = gson.fromJson(gson.toJson(body), PayOrder.class);
                orderResult.setPlugin(payOrder);
                break;
            case "HuiFuBaoWechatH5":
                orderResult.setHuifubaoWebOrder(String.valueOf(body));
                break;
        }
    }

    @Override
    protected void onSuccess(Object data) {
        OrderResult orderResult = (OrderResult) data;
        handlePayResult(orderResult);
    }
}
