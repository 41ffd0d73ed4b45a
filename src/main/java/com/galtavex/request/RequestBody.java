/*
 * Gson serializes this envelope as {"method": ..., "body": ...}. The body stays null until setBody
 * supplies the call's argument or form map.
 */
package com.galtavex.request;

import com.google.gson.annotations.SerializedName;

public final class RequestBody<T> {
    @SerializedName("method")
    private String method;

    @SerializedName("body")
    private T body;

    public RequestBody(String method) {
        this.method = method;
        this.body = null;
    }

    public final void setBody(T body) {
        this.body = body;
    }
}
