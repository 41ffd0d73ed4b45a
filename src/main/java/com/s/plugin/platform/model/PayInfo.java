/*
 * Order parameters that extend RoleInfo with product fields. Built from a string map, which the
 * parent constructor reads first. toMap adds the product keys to the map returned by
 * RoleInfo.toMap, so one flat map holds both role and product data.
 */
package com.s.plugin.platform.model;

import java.util.Map;

/**
 * 订单参数
 */
public final class PayInfo extends RoleInfo {
	public String productId;
	public String productName;
	public String productDesc;
	public float productPrice;
	public int productCount;
	public int productType;
	public int coinRate;
	public String coinName;
	/** 扩展字段 */
	public String extendInfo;

	public PayInfo(Map<String, String> m) {
		super(m);
		productId = m.get("productId");
		productName = m.get("productName");
		productDesc = m.get("productDesc");
		// productPrice, productCount, productType and coinRate must be present and numeric;
		// otherwise parsing throws and no object is built.
		productPrice = Float.parseFloat(m.get("productPrice"));
		productCount = Integer.parseInt(m.get("productCount"));
		productType = Integer.parseInt(m.get("productType"));
		coinRate = Integer.parseInt(m.get("coinRate"));
		coinName = m.get("coinName");
		extendInfo = m.get("extendInfo");
	}

	@Override
	public Map<String, String> toMap() {
		Map<String, String> m = super.toMap();
		m.put("productId", productId);
		m.put("productName", productName);
		m.put("productDesc", productDesc);
		// Numbers are written as strings; for example, 6.0f becomes "6.0", which Float.parseFloat
		// reads back.
		m.put("productPrice",   productPrice                + "");
		m.put("productCount",   productCount                + "");
		m.put("productType",    productType                  + "");
		m.put("coinRate",       coinRate                  + "");
		m.put("coinName",       coinName);
		m.put("extendInfo",     extendInfo);
		return m;
	}

	@Override
	public String toString() {
		return toMap().toString();
	}
}
