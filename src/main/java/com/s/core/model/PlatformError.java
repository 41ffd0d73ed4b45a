/*
 * Error value with a numeric code and a message; toMap writes the code as a decimal string under
 * "code" and the message, possibly null, under "message".
 */
package com.s.core.model;

import java.util.HashMap;
import java.util.Map;

public class PlatformError extends BaseModel {

    public PlatformError() {

    }

    public PlatformError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code;
    public String message;

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code + "");
        map.put("message", message);
        return map;
    }
}
