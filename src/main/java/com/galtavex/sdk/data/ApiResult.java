/*
 * Server reply parsed by Gson, holding a result code string and a numeric id.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class ApiResult {
    @SerializedName("code")
    private String code;
    @SerializedName("id")
    private int resultId;

    public final String getCode() {
        return this.code;
    }

    public final int getResultId() {
        return this.resultId;
    }
}
