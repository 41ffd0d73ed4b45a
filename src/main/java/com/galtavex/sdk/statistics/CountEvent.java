package com.galtavex.sdk.statistics;

import com.google.gson.annotations.SerializedName;

/**
 * Upload payload for one count event. Gson writes each field under its SerializedName key, so
 * changing a key changes the uploaded JSON.
 */
public final class CountEvent extends ReportBase {

    @SerializedName("event_id")
    private String eventId;
    @SerializedName("label")
    private String label;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("duration")
    private long duration;

    /**
     * 提供用于本地数据库读取构造
     *
     * @param eventId   事件ID
     * @param label     事件label
     * @param startTime 事件产生的时间
     * @param duration  事件持续时间
     */
    public CountEvent(String eventId, String label, long startTime, long duration) {
        // Values are kept as given, so a record read back from the database keeps its original
        // timestamp and duration.
        this.startTime = startTime;
        this.duration = duration;
        this.eventId = eventId;
        this.label = label;
    }

    /**
     * 构造
     *
     * @param eventId 事件ID
     * @param label   事件label
     */
    public CountEvent(String eventId, String label) {
        this.eventId = eventId;
        this.label = label;
        // Wall-clock millis at construction, not when the row is written. Duration stays 0 with
        // this constructor.
        startTime = System.currentTimeMillis();

    }

    /**
     * 获取事件起始时间戳
     *
     * @return 事件起始时间戳
     */
    public final long getStartTime() {
        return startTime;
    }

    /**
     * 获取事件持续时间
     *
     * @return 事件持续时间
     */
    public final long getDuration() {
        return duration;
    }

    /**
     * 获取事件ID
     *
     * @return 事件ID
     */
    public final String getEventId() {
        return eventId;
    }

    /**
     * 获取事件的label
     *
     * @return 事件的label
     */
    public final String getLabel() {
        return label;
    }


}
