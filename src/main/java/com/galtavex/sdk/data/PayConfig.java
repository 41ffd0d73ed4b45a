/*
 * Payment setup parsed by Gson: the list of pay channels and the plugin details, either of which
 * is null when the JSON leaves it out.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PayConfig {
    @SerializedName("option")
    private List<PayChannel> options;
    @SerializedName("pay_plugin_info")
    private PayPluginInfo payPluginInfo;

    public final List<PayChannel> getOptions() {
        return this.options;
    }

    public final PayPluginInfo getPayPluginInfo() {
        return this.payPluginInfo;
    }
}
