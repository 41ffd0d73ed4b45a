/*
 * Version-update record whose toMap turns each field into a string entry; the int code is written
 * in decimal, and force is written as "1" or "0" under the key "isForce".
 */
package com.s.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新信息
 */
public final class PlatformResult extends BaseModel {

    public PlatformResult() {
    }

    public int versionCode;
    public String versionName;
    public String content;
    public String url;
    public boolean force;

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("versionCode", versionCode + "");
        map.put("versionName", versionName);
        map.put("content", content);
        map.put("url", url);
        map.put("isForce", force ? "1" : "0");
        return map;
    }
}
