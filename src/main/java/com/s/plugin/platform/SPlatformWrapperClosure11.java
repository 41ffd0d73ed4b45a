package com.s.plugin.platform;

import android.content.DialogInterface;

import com.s.plugin.platform.result.LoginCallback;

class SPlatformWrapperClosure11 implements DialogInterface.OnClickListener {
    final SPlatformWrapper wrapper;

    SPlatformWrapperClosure11(SPlatformWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SPlatformWrapper.setInitialized(wrapper, false);
        wrapper.notifyLoginFailure(LoginCallback.failed("初始化失败"));
    }
}
