/*
 * Holds a single name string that Gson reads from a response.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 只含名称的响应.
 */
public final class NameInfo {

    @SerializedName("name")
    private String name;

    public final String getName() {
        return name;
    }
}
