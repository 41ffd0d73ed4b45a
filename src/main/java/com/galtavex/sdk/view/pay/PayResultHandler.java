package com.galtavex.sdk.view.pay;

import com.google.gson.Gson;
import com.galtavex.sdk.data.PayOrder;
import com.galtavex.sdk.data.PayOrder2;
import com.galtavex.sdk.net.BaseCallback;

public class PayResultHandler<T> extends BaseCallback {

    protected void handlePayResult(PayOrder2 payOrder2) {
        Gson gson = new Gson();
        Object body = payOrder2.getBody();
        switch (payOrder2.getPayType()) {
            case "KWCoin":
                break;
            case "KWAlipayNative":
                payOrder2.setAlipayOrder(String.valueOf(body));
                break;
            case "YiJieWechatH5":
            case "YiJieAlipayH5":
                payOrder2.setYijieWebOrder(String.valueOf(body));
                break;
            case "PayCenterWechatNative":
            case "PayCenterAlipayNative":
                PayOrder payOrder = gson.fromJson(gson.toJson(body), PayOrder.class);
                payOrder2.setPlugin(payOrder);
                break;
            case "HuiFuBaoWechatH5":
                payOrder2.setHuifubaoWebOrder(String.valueOf(body));
                break;
        }
    }

    @Override
    protected void onSuccess(Object data) {
        PayOrder2 payOrder2 = (PayOrder2) data;
        handlePayResult(payOrder2);
    }
}
