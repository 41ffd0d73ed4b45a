/*
 * Receives the outcome of creating a pay order: the order on success, a PlatformError otherwise.
 */
package com.s.plugin.platform.task;

import com.s.core.model.PlatformError;
import com.s.plugin.platform.model.PayOrder;

/**
 * 下单结果回调
 */
public interface PayOrderListener {
    void onOrderCreated(PayOrder order);

    void onPayError(PlatformError error);
}
