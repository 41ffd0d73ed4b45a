/*
 * Holds an error report, a timestamp plus the full stack trace as text, built either from a live
 * Throwable or from a stored database row.
 */
package com.galtavex.sdk.statistics;

import com.google.gson.annotations.SerializedName;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ErrorEvent extends ReportBase {

    @SerializedName("start_time")
    private long startTime;
    @SerializedName("stack_trace")
    private String stackTrace;

    /**
     * 供数据库构造使用
     *
     * @param startTime  日志时间戳
     * @param stackTrace 堆栈信息
     */
    public ErrorEvent(long startTime, String stackTrace) {
        this.startTime = startTime;
        this.stackTrace = stackTrace;
    }

    /**
     * Leaves startTime at 0 and stackTrace null.
     */
    public ErrorEvent() {

    }

    /**
     * 构造
     *
     * @param e 需要封装的错误
     */
    public ErrorEvent(Throwable e) {
        startTime = System.currentTimeMillis();
        // printStackTrace writes the whole trace, including any causes, into the StringWriter,
        // whose text becomes the stored trace.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        stackTrace = writer.toString();

    }

    /**
     * 获取错误发生的时间戳
     *
     * @return 错误发生的时间戳
     */
    public final long getStartTime() {
        return startTime;
    }

    /**
     * 获取错误的堆栈信息
     *
     * @return 堆栈信息
     */
    public final String getStackTrace() {
        return stackTrace;
    }
}
