/*
 * One server entry with its name and open time, as listed in OpenServerList. Both stay null when
 * their JSON keys are absent.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class ServerInfo
{
    public final String getName() {
        return this.name;
    }

    public final Long getOpenTime() {
        return this.openTime;
    }

    @SerializedName("name")
    private String name;

    @SerializedName("open_time")
    private Long openTime;
}
