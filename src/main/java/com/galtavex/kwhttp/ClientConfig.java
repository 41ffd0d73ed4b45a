/*
 * Holds client-wide settings: a base URL, response listeners, response interceptors and a dispatch
 * thread count. They are filled in through a nested builder, because the constructor is private.
 * KwHttpClient reads these fields when it creates its queue and when it prepares each request.
 */
package com.galtavex.kwhttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端配置，
 * 建造者模式
 */

public final class ClientConfig {
    /**
     * 公共BaseUrl
     */
    String baseUrl;
    /**
     * 请求Response监听器
     */
    List<ResponseListener> responseListeners;
    /**
     * 请求Response拦截器
     */
    List<ResponseInterceptor> responseInterceptors;
    /**
     * 执行分发线程数，默认为4
     */
    int threadCount;

    private ClientConfig() {

    }

    public final static class ClientConfigBuilder {

        ClientConfig config;

        /**
         * Starts from four threads and empty lists, so the two lists are never null.
         */
        public ClientConfigBuilder() {
            this.config = new ClientConfig();
            this.config.threadCount = 4;
            this.config.responseListeners = new ArrayList<ResponseListener>();
            this.config.responseInterceptors = new ArrayList<ResponseInterceptor>();
        }

        public ClientConfigBuilder addResponseListener(ResponseListener responseListener) {
            this.config.responseListeners.add(responseListener);
            return this;
        }

        public ClientConfigBuilder addResponseInterceptor(ResponseInterceptor responseInterceptor) {
            this.config.responseInterceptors.add(responseInterceptor);
            return this;
        }

        /**
         * 创建配置
         */
        public ClientConfig build() {
            // Returns the same instance the builder keeps, so later add calls on this builder
            // still change the config already returned.
            return config;
        }
    }
}
