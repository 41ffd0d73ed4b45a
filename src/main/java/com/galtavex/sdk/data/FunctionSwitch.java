/*
 * One feature switch from the startup config: a string key and an int open flag, which stays 0
 * when the JSON omits it.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 功能开关项：key 为功能标识，open 为开关状态.
 */
public final class FunctionSwitch {

    @SerializedName("key")
    private String key;

    @SerializedName("open")
    private int open;

    public final String getKey() {
        return key;
    }

    public final int getOpen() {
        return open;
    }
}
