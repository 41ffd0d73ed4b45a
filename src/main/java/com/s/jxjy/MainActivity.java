/*
 * Game entry Activity. onCreate fills the app info (label, short name, direction), sets debug mode
 * from the build, initialises SCore with itself as the callback, and then loads and attaches the
 * plugins. Each lifecycle step, new intent and activity result is passed to PluginManager after
 * the framework call. Callbacks are logged, and action 9 closes the activity.
 */
package com.s.jxjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.s.core.common.SCore;
import com.s.core.config.LogUtil;
import com.s.core.config.SdkManager;
import com.s.core.model.AppInfo;
import com.s.core.plugin.PluginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏入口：初始化 SdkManager/SCore，加载平台插件并转发生命周期，接收平台回调
 */
public class MainActivity extends Activity implements SCore.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Debug mode and app info reach SdkManager before SCore.init runs, and plugins are loaded
        // and attached only after init; keep this order when adding steps.
        Map<String, String> appInfo = new HashMap<String, String>();
        appInfo.put("name", getApplicationInfo().loadLabel(getPackageManager()).toString());
        appInfo.put("shortName", "jxjy");
        appInfo.put("direction", "0");
        SdkManager.getInstance().setDebug(BuildConfig.DEBUG);
        SdkManager.getInstance().setAppInfo(new AppInfo(appInfo));
        SCore.getInstance().init(this, this);
        PluginManager.getInstance().loadDefaultPlugins();
        PluginManager.getInstance().attachActivity(this);
    }

    @Override
    public void onCallback(int action, Map<String, String> data) {
        LogUtil.info("callback " + action + " " + data);
        // Any other action is only logged.
        if (action == 9) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginManager.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginManager.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is not called, so Back does not close the activity here; that is left to
     * PluginManager, or to a callback with action 9 reaching onCallback.
     */
    @Override
    public void onBackPressed() {
        PluginManager.getInstance().onBackPressed();
    }
}
