/*
 * Holds a list of ServerItem objects from the JSON key "list", plus onlineTime, which is kept as a
 * string rather than a number.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ServerList {

    @SerializedName("list")
    private List<ServerItem> items;

    @SerializedName("online_time")
    private String onlineTime;

    public final List<ServerItem> getItems() {
        return items;
    }

    public final String getOnlineTime() {
        return onlineTime;
    }
}
