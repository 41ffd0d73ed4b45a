/*
 * Process-wide singleton that holds the game's callback and the application context, while the
 * debug flag, platform params and server URL are read from SdkManager on each call. getSdkConfig
 * builds a SplashSDK from those params on its first call and keeps it. It uses the context stored
 * by init, so init must run first.
 */
package com.s.core.common;

import android.content.Context;

import com.s.core.config.SdkManager;
import com.s.core.model.SplashSDK;

import org.json.JSONObject;

import java.util.Map;

public final class SCore {

    /**
     * 游戏接收平台回调：1 初始化完成，3 登录成功，4 登录失败，5 注销，6 支付失败，7 切换用户，
     * 8 错误，9 退出，10 支付成功，12 版本更新，13 防沉迷查询结果
     */
    public interface Callback {
        void onCallback(int action, Map<String, String> data);
    }

    private static SCore instance;
    private Context context;
    private Callback callback;
    private SplashSDK sdkConfig;

    public static SCore getInstance() {
        if (instance == null) {
            instance = new SCore();
        }
        return instance;
    }

    private SCore() {
    }

    public void init(Context context, Callback callback) {
        // Stores the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public boolean isDebug() {
        return SdkManager.getInstance().isDebug();
    }

    public JSONObject getConfig(Context context) {
        return SdkManager.getInstance().getPlatformParams(context);
    }

    public String getServerUrl() {
        return SdkManager.getInstance().getApiUrl();
    }

    public SplashSDK getSdkConfig() {
        if (sdkConfig == null) {
            sdkConfig = new SplashSDK(getConfig(context));
        }
        return sdkConfig;
    }
}
