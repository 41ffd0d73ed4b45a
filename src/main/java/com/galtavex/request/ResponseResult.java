/*
 * Gson fills this envelope from a response's status, msg and result fields. It has no setters, so
 * its values come only from deserialization.
 */
package com.galtavex.request;

import com.google.gson.annotations.SerializedName;

public class ResponseResult<T> {
    @SerializedName("status")
    private int status;
    @SerializedName("msg")
    private String msg;
    @SerializedName("result")
    private T result;

    public final int getStatus() {
        return this.status;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final T getResult() {
        return this.result;
    }
}
