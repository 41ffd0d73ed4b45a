/*
 * Holds the kwcoin and rmb values of a rate as parsed by Gson; a missing field reads as 0.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class ExchangeRate {
    @SerializedName("kwcoin")
    private double kwCoin;
    @SerializedName("rmb")
    private double rmb;

    public final double getKwCoin() {
        return this.kwCoin;
    }

    public final double getRmb() {
        return this.rmb;
    }
}
