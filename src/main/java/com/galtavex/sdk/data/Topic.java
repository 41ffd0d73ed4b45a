/*
 * Holds one topic as Gson reads it from JSON, with getters that only return the values. The boxed
 * Long fields stay null when their keys are missing, and topicId is filled from the key "id".
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public final class Topic {

    @SerializedName("author")
    private String author;

    @SerializedName("content")
    private String content;

    @SerializedName("create_time")
    private Long createTime;

    @SerializedName("id")
    private Long topicId;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    public final String getAuthor() {
        return author;
    }

    public final String getContent() {
        return content;
    }

    public final Long getCreateTime() {
        return createTime;
    }

    public final Long getTopicId() {
        return topicId;
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }
}
