/*
 * Gson result carrying only the payable price; a missing payable_price key reads as 0.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class PriceInfo
{
    public final long getPayablePrice() {
        return this.payablePrice;
    }

    @SerializedName("payable_price")
    private long payablePrice;
}
