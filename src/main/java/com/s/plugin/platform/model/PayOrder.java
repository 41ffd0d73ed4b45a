/*
 * Parses an order-creation response. Only when resultCode is 0 does it read the order number,
 * session id and an optional sdk block that can send payment to a web URL.
 */
package com.s.plugin.platform.model;

import com.s.core.model.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayOrder extends BaseResponse {
	public String orderNo;// 服务器生成的订单号
	public String sid;// 服务器生成的session id
	public JSONObject sdkJson;// 服务器处理的额外数据
	public String code;
	public String webPayUrl; // 外部Web支付地址
	public boolean useWebPay; // 是否使用外部Web支付渠道
	public String title;

	public PayOrder(String string) {
		super(string);
		title = json.optString("title");
		if (resultCode == 0) {
			if (data != null) {
				// If orderno is missing, the exception skips sid as well, and both stay null.
				try {
					orderNo = data.getString("orderno");
					sid = data.getString("sid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (data.has("sdk")) {
					sdkJson = data.optJSONObject("sdk");
					code = sdkJson.optString("code");
					webPayUrl = sdkJson.optString("web_pay_url");
					// Both conditions must hold; for example, use_web_pay=1 with an empty
					// web_pay_url still gives false.
					useWebPay = 1 == sdkJson.optInt("use_web_pay", 0)
							&& webPayUrl.length() > 0;
				}
			}
		}
	}
}
