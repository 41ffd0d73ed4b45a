/*
 * Flattens the user data parsed by LoginVerify into a string map and leaves out optional values
 * that hold their sentinel.
 */
package com.s.plugin.platform.model;

import com.s.core.model.BasePlatformModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class UserInfo extends BasePlatformModel {
	public String userId;
	public String platformUserId;
	public String token;
	public int platformId;
	public int appId;
	public JSONObject extendJson;
	public int groupId;
	public String mdId;

	public Map<String, String> toMap() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("userId", userId);
		m.put("platformUserId", platformUserId);
		m.put("token", token);
		m.put("platformId", platformId + "");
		m.put("appId", appId + "");
		// The extend key is always present; its value is null when there is no custom JSON.
		m.put("extend", extendJson != null ? extendJson.toString() : null);
		// -1 matches the default LoginVerify uses when groupid is absent, so a missing group id
		// produces no key.
		if (-1 != groupId) {
			m.put("groupId", groupId + "");
		}
		if (mdId != null) {
			m.put("mdid", mdId);
		}
		return m;
	}
}
