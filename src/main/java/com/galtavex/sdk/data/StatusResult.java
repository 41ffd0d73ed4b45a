/*
 * Holds the int status of a response, which is 0 when the key is missing.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class StatusResult {

    @SerializedName("status")
    private int status;

    public final int getStatus() {
        return status;
    }
}
