/*
 * Holds one announcement as Gson reads it from JSON, each field filled from the key in its
 * @SerializedName, with getters that only return the stored values. The Long fields are boxed, so
 * a key missing from the JSON leaves them null rather than zero.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 活动公告.
 */
public final class Announcement {

    @SerializedName("author")
    private String author;

    @SerializedName("content")
    private String content;

    @SerializedName("create_time")
    private Long createTime;

    @SerializedName("end_time")
    private Long endTime;

    /**
     * Filled from the JSON key "id", not from a key named after the field.
     */
    @SerializedName("id")
    private Long noticeId;

    @SerializedName("name")
    private String name;

    @SerializedName("start_time")
    private Long startTime;

    public final String getAuthor() {
        return author;
    }

    public final String getContent() {
        return content;
    }

    public final Long getCreateTime() {
        return createTime;
    }

    public final Long getEndTime() {
        return endTime;
    }

    public final Long getNoticeId() {
        return noticeId;
    }

    public final String getName() {
        return name;
    }

    public final Long getStartTime() {
        return startTime;
    }
}
