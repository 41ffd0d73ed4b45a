/*
 * Reads every field once, in the constructor, from reply text; changing json afterwards does not
 * update resultCode, message, data or success.
 */
package com.s.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回 {"code":0,"msg":"...","data":{...}}，code 为 0 时成功
 */
public class BaseResponse extends BaseModel {
    public JSONObject json;
    public int resultCode;
    public String message;
    public JSONObject data;
    public boolean success;

    public BaseResponse(String string) {
        try {
            json = new JSONObject(string);
        } catch (JSONException e) {
            // Text that is not a JSON object falls back to an empty one, so resultCode becomes -1,
            // message and data null, and success false.
            json = new JSONObject();
        }
        resultCode = json.optInt("code", -1);
        message = json.optString("msg", null);
        data = json.optJSONObject("data");
        success = resultCode == 0;
    }
}
