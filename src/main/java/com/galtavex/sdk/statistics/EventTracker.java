package com.galtavex.sdk.statistics;

/**
 * Public entry points. Both need EventEngine.init to have run first, because the engine's handler
 * is created there.
 */
public final class EventTracker {

    /**
     * 统计普通的计数事件
     *
     * @param eventId 计数事件ID
     * @param label   事件label
     */
    public static void recordCountEvent(String eventId, String label) {
        EventEngine.getInstance().saveCountEvent(eventId, label);
    }

    /**
     * 统计某事件的执行时间
     *
     * @param eventId   事件ID
     * @param label     事件label
     * @param beginTime 事件开始时间，用Long型表示
     * @param duration  事件持续时间，Long型表示
     */
    public static void recordCountEvent(String eventId, String label, long beginTime, long duration) {
        EventEngine.getInstance().saveCountEvent(eventId, label, beginTime, duration);
    }


}
