/*
 * Holds one redeem code entry read by Gson, with ints that default to 0 when their keys are
 * missing. code and receiveCodeNum are the only fields with setters, so they alone can be changed
 * after Gson fills the object.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class RedeemCode {

    @SerializedName("code")
    private String code;

    @SerializedName("code_num")
    private int codeNum;

    @SerializedName("content")
    private String content;

    @SerializedName("id")
    private int redeemId;

    @SerializedName("name")
    private String name;

    /**
     * An int read from the key "is_multiple_use", not a boolean.
     */
    @SerializedName("is_multiple_use")
    private int multipleUse;

    @SerializedName("receive_code_num")
    private int receiveCodeNum;

    public final int getMultipleUse() {
        return multipleUse;
    }

    public final void setReceiveCodeNum(int receiveCodeNum) {
        this.receiveCodeNum = receiveCodeNum;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }

    public final int getCodeNum() {
        return codeNum;
    }

    public final String getContent() {
        return content;
    }

    public final int getRedeemId() {
        return redeemId;
    }

    public final String getName() {
        return name;
    }

    public final int getReceiveCodeNum() {
        return receiveCodeNum;
    }
}
