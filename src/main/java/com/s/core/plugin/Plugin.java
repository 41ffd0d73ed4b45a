/*
 * Base type for plugins tied to an Activity. An owner hands each plugin the Activity through
 * attach, then forwards Activity lifecycle, result and permission callbacks to the protected
 * hooks. Every default hook only writes a debug line naming the concrete class and the event.
 * Subclasses therefore override only the events they need.
 */
package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.s.core.config.LogUtil;

public abstract class Plugin {
    /**
     * Null until attach runs. Subclasses that call getActivity before attach get null.
     */
    private Activity activity;

    /**
     * PluginManager.findByTag matches on this value. Several plugins may return the same tag, and
     * then the first one registered wins.
     */
    public abstract int getTag();

    protected Activity getActivity() {
        return activity;
    }

    /**
     * Can be called again to replace the stored Activity. The debug line labels this step "init"
     * rather than "attach".
     */
    protected void attach(Activity activity) {
        this.activity = activity;
        LogUtil.debug(getClass().getName() + "->init");
    }

    protected void onStart() {
        LogUtil.debug(getClass().getName() + "->onStart");
    }

    protected void onPause() {
        LogUtil.debug(getClass().getName() + "->onPause");
    }

    protected void onResume() {
        LogUtil.debug(getClass().getName() + "->onResume");
    }

    protected void onStop() {
        LogUtil.debug(getClass().getName() + "->onStop");
    }

    protected void onDestroy() {
        LogUtil.debug(getClass().getName() + "->onDestroy");
    }

    protected void onRestart() {
        LogUtil.debug(getClass().getName() + "->onRestart");
    }

    protected void onNewIntent(Intent intent) {
        LogUtil.debug(getClass().getName() + "->onNewIntent");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug(getClass().getName() + "->onActivityResult");
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        LogUtil.debug(getClass().getName() + "->onConfigurationChanged");
    }

    protected void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.debug(getClass().getName() + "->onWindowFocusChanged");
    }

    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.debug(getClass().getName() + "->onSaveInstanceState");
    }

    protected void onBackPressed() {
        LogUtil.debug(getClass().getName() + "->onBackPressed");
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.debug(getClass().getName() + "->onRequestPermissionsResult");
    }

    /**
     * Reached through PluginManager.release. The base version only logs.
     */
    protected void release() {
        LogUtil.debug(getClass().getName() + "->release");
    }
}
