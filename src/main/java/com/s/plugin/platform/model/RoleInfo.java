/*
 * Role data that moves between a string map and typed fields. The constructor parses the map, and
 * toMap writes it back out. PayInfo extends this class and adds its own keys to the same map.
 */
package com.s.plugin.platform.model;

import com.s.core.model.BasePlatformModel;

import java.util.HashMap;
import java.util.Map;

public class RoleInfo extends BasePlatformModel {
	public String roleId;
	public String roleName;
	public int roleLevel;
	public int roleVipLevel;
	public String zoneId;
	public String zoneName;
	public float balance;
	public boolean newRole = false;
	public String partyName;

	public RoleInfo(Map<String, String> m) {
		super(m);
		roleId = m.get("roleId");
		roleName = m.get("roleName");
		// roleLevel, roleVipLevel and balance must be present and numeric; otherwise the
		// constructor throws.
		roleLevel = Integer.parseInt(m.get("roleLevel"));
		roleVipLevel = Integer.parseInt(m.get("roleVipLevel"));
		zoneId = m.get("zoneId");
		zoneName = m.get("zoneName");
		balance = Float.parseFloat(m.get("balance"));
		String isNewR = m.get("isNewRole");
		// Only the exact string "1" sets newRole. An absent key keeps false, and any other value
		// sets false.
		if (isNewR != null) {
			newRole = "1".equals(isNewR);
		}
		partyName = m.get("partyName");
	}

	@Override
	public String toString() {
		return toMap().toString();
	}

	public Map<String, String> toMap() {
		// A fresh map on each call lets subclasses such as PayInfo add keys without affecting
		// other callers.
		Map<String, String> m = new HashMap<>();
		m.put("roleId",     roleId);
		m.put("roleName",   roleName);
		m.put("roleLevel",  roleLevel   + "");
		m.put("roleVipLevel",   roleVipLevel        + "");
		m.put("zoneId",     zoneId);
		m.put("zoneName",   zoneName);
		m.put("balance",    balance     + "");
		m.put("isNewRole",  newRole     + "");
		m.put("partyName",  partyName);
		return m;
	}
}
