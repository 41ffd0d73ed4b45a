/*
 * Holds a rebate string and an int comment count read by Gson; the count stays 0 when the key is
 * missing.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class RebateInfo {

    @SerializedName("rebate")
    private String rebate;

    @SerializedName("comment_num")
    private int commentNum;

    public final String getRebate() {
        return rebate;
    }

    public final int getCommentNum() {
        return commentNum;
    }
}
