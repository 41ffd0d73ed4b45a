/*
 * Carries the code and message strings of a response as Gson reads them; either stays null when
 * its JSON key is absent.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 接口响应中的 code 与 message.
 */
public final class ApiResponse {

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    public final String getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }
}
