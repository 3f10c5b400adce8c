/*
 * Single-method callback that receives a pay order result as a PayOrder.
 */
package com.sp.sdk.core.callback;

import com.sp.sdk.entity.PayOrder;

/** 支付订单回调 */
public interface PayCallback {
	void onResult(PayOrder order);
}
