/*
 * Keeps only gameId from the config object; when the key is absent optString leaves it as an empty
 * string.
 */
package com.s.core.model;

import org.json.JSONObject;

/**
 * sdkParams.json 中的游戏配置
 */
public final class SplashSDK extends BaseModel {
    public String gameId;

    public SplashSDK(JSONObject config) {
        gameId = config.optString("gameId");
    }
}
