/*
 * Hooks that HttpUrlConnectionStack calls on a connection before its body is written and after the
 * final response arrives.
 */
package com.galtavex.kwhttp;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 连接监听器，
 * 在每次创建连接前后，触发相关动作
 */
public interface ConnectionListener {

    void onPrepare(Request request, HttpURLConnection connection) throws IOException;

    void onComplete(Request request, HttpURLConnection connection) throws IOException;

}
