package com.galtavex.sdk;

/**
 * @desc: 充值的回调
 */
public interface KwPayListener {
    /**
     * 支付成功
     *
     * @param orderId 充值成功的订单id
     */
    void onPaySuccess(String orderId);

    /**
     * 支付失败
     *
     * @param errType 失败的原因，是取消还是其它原因
     * @param message 错误提示
     */
    void onPayFail(int errType, String message);

}
