/*
 * Sends one named event to the server through HttpClient. The caller's data is copied into a new
 * map with an event entry added, so the caller's map is left unchanged, and an event key already
 * in the data is replaced. Success is ignored, and a failure is only logged with the event name
 * and message.
 */
package com.s.core.analytics;

import android.content.Context;

import com.s.core.common.MapBuilder;
import com.s.core.config.LogUtil;
import com.s.core.network.HttpClient;
import com.s.core.network.RequestListener;

import java.util.Map;

/**
 * 上报游戏事件（init、role、certification 等）到游戏服务器，失败只记日志
 */
public final class EventReporter {

    public static void report(Context context, final String event, Map<String, String> data) {
        Map<String, String> params = new MapBuilder<String, String>(data).put("event", event).build();
        HttpClient.request(context, 1, "event", params, new RequestListener() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(int error, String message) {
                LogUtil.warn("report " + event + " failed: " + message);
            }
        });
    }
}
