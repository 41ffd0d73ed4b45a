/*
 * A ResponseListener hook that copies every entry of a map into the headers of each request it
 * receives.
 */
package com.galtavex.sdk.net;

import com.galtavex.kwhttp.Request;
import com.galtavex.kwhttp.ResponseListener;

import java.util.Map;

/**
 * 请求开始前把公共参数（session、app_key、device_id...）加入请求头
 */
public final class CommonHeaderHandler implements ResponseListener {
    /**
     * Kept by reference, not copied, so later edits to the map appear on later requests.
     */
    private final Map<String, String> params;

    public CommonHeaderHandler(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public final void onResponse(Request request) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
    }
}
