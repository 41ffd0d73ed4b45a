/*
 * Turns a login response string into typed fields. The BaseResponse constructor supplies json,
 * data, resultCode and message, which are read here. Fields are filled only when resultCode is 0,
 * 30002 or 40000. Each section has its own JSONException handler, so a malformed section leaves
 * only its own field null. Code 30002 also builds a PlatformResult from top-level keys, and 40000
 * builds a ProtectNotice.
 */
package com.s.plugin.platform.model;

import com.s.core.model.BaseResponse;
import com.s.core.model.PlatformResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginVerify extends BaseResponse {
	public String title;
	// 用户信息
	public UserInfo userInfo;
	// 防沉迷状态
	public int antiAddiction;
	// 服务器处理的额外数据
	public JSONObject sdkJson;
	// 激活验证结果
	public ActivateInfo activateInfo;
	//版本是否自更新
	public boolean selfUpdate;
	//弹窗的类型
	public int openType;
	//更新对象
	public PlatformResult updateInfo;
	//强制下载链接是否需要进行弹窗
	public ProtectNotice protectInfo;

	/**
	 * This is an inner, non-static class, so each instance belongs to a LoginVerify; it is created
	 * only in the constructor below.
	 */
	public final class ActivateInfo {
		public int status;
		public final int dismissValue = 0;
		public final int confirmValue = 1;
		public String title;
		public String message;
		public String okBtnText;
		public String cancelBtnText;
		public String url;
	}

	public LoginVerify(String string) {
		super(string);
		title = json.optString("title");
		if (resultCode == 0 || 30002 == resultCode || 40000 == resultCode) {
			if (data != null) {
				antiAddiction = data.optInt("anti_addiction", 0);
				// userInfo is assigned only after uid, puid, pfid and token have all been read. A
				// missing key throws before that point and leaves userInfo null. The optional keys
				// fall back to defaults instead: appid 0, groupid -1, mdid null.
				try {
					UserInfo ui = new UserInfo();
					ui.userId = data.getString("uid");
					ui.platformUserId = data.getString("puid");
					ui.platformId = data.getInt("pfid");
					ui.token = data.getString("token");
					ui.appId = data.optInt("appid", 0);
					// 额外数据
					ui.extendJson = data.optJSONObject("custom");
					// The -1 default matters because UserInfo.toMap leaves out groupId when it is
					// -1.
					ui.groupId = data.optInt("groupid", -1);
					ui.mdId = data.optString("mdid", null);
					userInfo = ui;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (data.has("sdk")) {
					sdkJson = data.optJSONObject("sdk");
				}
				if (data.has("activate")) {
					JSONObject activateJson = data.optJSONObject("activate");
					try {
						ActivateInfo ai = new ActivateInfo();
						ai.status = activateJson.getInt("status");
						ai.title = activateJson.getString("title");
						ai.message = activateJson.getString("message");
						ai.okBtnText = activateJson.optString("ok_btn_text");
						ai.cancelBtnText = activateJson.optString("cancel_btn_text");
						ai.url = activateJson.getString("url");
						activateInfo = ai;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Code 0 has no case, so a plain success fills only the data-derived fields.
			switch (resultCode) {
				case 30002: {
					try {
						// These keys are read from the top-level json, not from data.
						selfUpdate = json.getInt("is_update_by_self") == 1;
						openType = json.getInt("open_type");
						PlatformResult pr = new PlatformResult();
						pr.versionCode = json.getInt("vcode");
						pr.versionName = json.getString("vname");
						// Pipes in the server message become line breaks; for example, "a|b"
						// becomes "a\nb".
						pr.content = message.replace("|", "\n");
						pr.url = json.getString("updateurl");
						pr.force = json.getInt("isforce") == 1;
						updateInfo = pr;
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				case 40000: {
					try {
						ProtectNotice protect = new ProtectNotice();
						// popout is true only when popout_type is exactly 1.
						protect.popout = 1 == json.getInt("popout_type");
						protect.cancelAction = json.getInt("cancel_act");
						protect.downloadUrl = json.getString("dl_url");
						protectInfo = protect;
					}catch (JSONException e){
						e.printStackTrace();
					}
				}break;
			}
		}

	}
}
