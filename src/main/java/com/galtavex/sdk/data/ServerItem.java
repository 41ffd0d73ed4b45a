/*
 * One customer-service contact parsed by Gson from the type, title and number keys; number is held
 * as a String, so leading zeros and non-digit characters are kept.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 客服联系方式（QQ / VIP / Phone）
 */
public final class ServerItem {
    @SerializedName("type")
    private String type;
    @SerializedName("title")
    private String title;
    @SerializedName("number")
    private String number;

    public final String getType() {
        return this.type;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getNumber() {
        return this.number;
    }
}
