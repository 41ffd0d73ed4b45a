/*
 * Carries one upload batch: the count and error events sent as the request body, plus the database
 * id range they were read from, so that range can be deleted after a successful upload.
 */
package com.galtavex.sdk.statistics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class EventBatch {
    /**
     * The Expose flags mark both ids as neither serialized nor deserialized; they are inclusive
     * bounds later passed to EventDao.deleteEvents.
     */
    @Expose(deserialize = false, serialize = false)
    private int startId;

    @Expose(deserialize = false, serialize = false)
    private int endId;

    /**
     * EventEngine sets both lists on every batch it builds, using an empty list when a kind has no
     * events.
     */
    @SerializedName("countEvents")
    private List<CountEvent> countEvents;

    @SerializedName("errorEvents")
    private List<ErrorEvent> errorEvents;


    public final List<CountEvent> getCountEvents() {
        return countEvents;
    }

    /**
     * 设置当前批次的起始ID，用于在上传完成后，删除上传成功的event
     *
     * @param startId 起始ID
     */
    public final void setStartId(int startId) {
        this.startId = startId;
    }

    public final void setCountEvents(List<CountEvent> countEvents) {
        this.countEvents = countEvents;
    }


    public final List<ErrorEvent> getErrorEvents() {
        return errorEvents;
    }

    /**
     * 设置当前批次的末位ID，用于在上传完成后，删除上传成功的event
     *
     * @param endId 末位ID
     */
    public final void setEndId(int endId) {
        this.endId = endId;
    }

    public final void setErrorEvents(List<ErrorEvent> errorEvents) {
        this.errorEvents = errorEvents;
    }

    public final int getStartId() {
        return startId;
    }

    public final int getEndId() {
        return endId;
    }


}
