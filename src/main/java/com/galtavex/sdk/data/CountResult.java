/*
 * Gson target for a reply that carries one count, which is 0 when the field is absent.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class CountResult {
    @SerializedName("count")
    private int count;

    public final int getCount() {
        return this.count;
    }
}
