package com.s.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.s.core.util.LogUtil;

public abstract class Plugin {
    private Activity activity;

    public abstract int getTag();

    protected Activity getActivity() {
        return activity;
    }

    protected void attach(Activity activity) {
        this.activity = activity;
        LogUtil.d(getClass().getName() + "->init");
    }

    protected void onStart() {
        LogUtil.d(getClass().getName() + "->onStart");
    }

    protected void onPause() {
        LogUtil.d(getClass().getName() + "->onPause");
    }

    protected void onResume() {
        LogUtil.d(getClass().getName() + "->onResume");
    }

    protected void onStop() {
        LogUtil.d(getClass().getName() + "->onStop");
    }

    protected void onDestroy() {
        LogUtil.d(getClass().getName() + "->onDestroy");
    }

    protected void onRestart() {
        LogUtil.d(getClass().getName() + "->onRestart");
    }

    protected void onNewIntent(Intent intent) {
        LogUtil.d(getClass().getName() + "->onNewIntent");
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(getClass().getName() + "->onActivityResult");
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d(getClass().getName() + "->onConfigurationChanged");
    }

    protected void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.d(getClass().getName() + "->onWindowFocusChanged");
    }

    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.d(getClass().getName() + "->onSaveInstanceState");
    }

    protected void onBackPressed() {
        LogUtil.d(getClass().getName() + "->onBackPressed");
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d(getClass().getName() + "->onRequestPermissionsResult");
    }

    protected void release() {
        LogUtil.d(getClass().getName() + "->release");
    }
}
