/*
 * Four request priority levels. ordinal() rises in declared order, from LOW to IMMEDIATE.
 */
package com.galtavex.kwhttp;

/**
 * 请求队列优先级
 */

public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
}
