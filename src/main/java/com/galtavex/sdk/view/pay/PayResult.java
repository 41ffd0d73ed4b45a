/*
 * Wraps the result map from Alipay's payV2. Only the resultStatus, result and memo keys are
 * copied, and any other key is ignored. A null map leaves all three fields null, so isSuccess and
 * isCancelled both return false.
 */
package com.galtavex.sdk.view.pay;

import android.text.TextUtils;

import java.util.Map;

public final class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> map) {
		if (map != null) {
			// TextUtils.equals compares the keys and accepts a null key without throwing.
			for (String key : map.keySet()) {
				if (TextUtils.equals(key, "resultStatus")) {
					resultStatus = map.get(key);
				} else if (TextUtils.equals(key, "result")) {
					result = map.get(key);
				} else if (TextUtils.equals(key, "memo")) {
					memo = map.get(key);
				}
			}
		}
	}

	/**
	 * <p>获取详细信息</p>
	 */
	public final String getMemo() {
		return memo;
	}

	/**
	 * <p>当且仅当 当前支付状态在9000时 才代表支付成功</p>
	 */
	public final boolean isSuccess() {
		return "9000".equals(resultStatus);
	}

	/**
	 * <p>用户取消 6001</p>
	 */
	public final boolean isCancelled() {
		return "6001".equals(resultStatus);
	}

	@Override
	public final String toString() {
		// Used for logging; fields that are absent print as "null".
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
