/*
 * The three methods the stack handles; name() is used as the connection's request method.
 */
package com.galtavex.kwhttp;

/**
 * 请求方式
 */

public enum RequestMethodType {
    GET,
    POST,
    PUT
}
