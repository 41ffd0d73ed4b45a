/*
 * Process-wide entry point that must be initialized with a context and a ClientConfig before use;
 * until then addRequest and cancelAll only log and return. init creates the RequestQueue with the
 * configured thread count. addRequest prefixes the base URL and skips a download whose final URL
 * is already queued. It then attaches the configured listeners and interceptors and enqueues the
 * request.
 */
package com.galtavex.kwhttp;

import android.content.Context;
import android.text.TextUtils;

import com.galtavex.kwhttp.download.DownloadRequest;

/**
 * HTTP客户端入口单例，
 * 用于初始化配置和执行HTTP请求
 */

public final class KwHttpClient {
    private Context context;
    private RequestQueue queue;
    private static KwHttpClient instance;
    private ClientConfig config;

    private KwHttpClient() {
    }

    public static KwHttpClient getInstance() {
        // The instance is created lazily on the first call.
        if (instance == null) instance = new KwHttpClient();
        return instance;
    }

    /**
     * 根据配置初始化
     *
     * @param ctx    上下文
     * @param config 配置
     */
    public final void init(Context ctx, ClientConfig config) {
        // Only the application context is kept, so the singleton does not hold on to a
        // shorter-lived context.
        context = ctx.getApplicationContext();
        this.config = config;
        queue = new RequestQueue(this.config.threadCount);
    }

    /**
     * 添加请求至请求队列
     *
     * @param request 需要发送的请求
     */
    public final void addRequest(Request request) {
        if (context == null) {
            Logger.debug("KwHttpClient", "not init yet");
            return;
        }

        //拼接URL，如果有公共baseUrl，拼接baseUrl
        String url = request.getUrl();
        // The prefix is plain concatenation, with no slash added or removed. For example, base
        // /api and path /users give /api/users.
        if (!TextUtils.isEmpty(config.baseUrl)) url = config.baseUrl + url;

        //如果是下载请求，且队列中已有相同请求，则忽略本次请求
        if (request instanceof DownloadRequest) {
            final String finalUrl = url;
            // The comparison uses the prefixed URL, because queued requests already had setUrl
            // applied. The request's own URL is rewritten only after this check, so a skipped
            // download keeps its unprefixed URL.
            if (queue.hasMatch(new RequestQueue.RequestFilter() {
                @Override
                public final boolean matches(Request request) {
                    return (request instanceof DownloadRequest) && request.getUrl().equals(finalUrl);
                }
            })) return;
        }

        request.setUrl(url);
        request.addListeners(config.responseListeners);
        request.addInterceptors(config.responseInterceptors);
        queue.enqueue(request);
    }

    /**
     * 根据指定的Tag取消请求
     *
     * @param tag Tag标签
     */
    public final void cancelAll(Object tag) {
        if (context == null) {
            Logger.debug("KwHttpClient", "not init yet");
            return;
        }

        // A null tag is rejected with an exception; this check runs only after the init check
        // passes.
        if (tag == null) {
            throw new IllegalArgumentException("不能取消tag为null的请求");
        }
        queue.cancelMatching(new TagFilter(queue, tag));
    }

    public final Context getContext() {
        return context;
    }
}
