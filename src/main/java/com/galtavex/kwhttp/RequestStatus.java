/*
 * Five named states for tracking a request through its lifecycle.
 */
package com.galtavex.kwhttp;

/**
 * 请求状态
 */

public enum RequestStatus {
    Started,
    Pending,
    Finished,
    Canceled,
    Error
}
