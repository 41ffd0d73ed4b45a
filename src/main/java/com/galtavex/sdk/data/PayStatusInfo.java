/*
 * Gson result that exposes only the pay_status string, which is null if the key is absent.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class PayStatusInfo
{
    public final String getPayStatus() {
        return this.payStatus;
    }

    @SerializedName("pay_status")
    private String payStatus;
}
