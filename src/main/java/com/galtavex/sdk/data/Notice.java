/*
 * Gson maps a notice JSON object onto these read-only fields. The boxed Long id and createTime
 * stay null when the JSON omits them.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class Notice
{
    public final Long getCreateTime() {
        return this.createTime;
    }

    public final Long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDescription() {
        return this.description;
    }

    @SerializedName("id")
    private Long id;

    @SerializedName("name")
    private String name;

    /**
     * The JSON key is "des", not "description".
     */
    @SerializedName("des")
    private String description;

    @SerializedName("create_time")
    private Long createTime;
}
