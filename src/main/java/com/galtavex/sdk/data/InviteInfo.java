/*
 * Gson-mapped result of MainApi's user/invite call: the rule, share_content and qr_code JSON keys
 * fill three private fields, and the class offers only getters.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class InviteInfo {
    @SerializedName("rule")
    private String rule;
    @SerializedName("share_content")
    private String shareContent;
    @SerializedName("qr_code")
    private String qrCode;

    public final String getRule() {
        return this.rule;
    }

    public final String getShareContent() {
        return this.shareContent;
    }

    public final String getQrCode() {
        return this.qrCode;
    }
}
