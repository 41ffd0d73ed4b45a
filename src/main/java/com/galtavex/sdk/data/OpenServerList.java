/*
 * Gson result holding the list of open servers and the current time. Either field stays null if
 * its key is absent from the JSON.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OpenServerList
{
    public final List<ServerInfo> getOpenServers() {
        return this.openServers;
    }

    public final Long getCurrentTime() {
        return this.currentTime;
    }

    @SerializedName("open_server")
    private List<ServerInfo> openServers;

    @SerializedName("current_time")
    private Long currentTime;
}
