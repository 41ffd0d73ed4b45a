package com.s.plugin.platform;

import android.content.DialogInterface;

import com.s.plugin.platform.result.LoginCallback;

class SPlatformWrapperClosure15 implements DialogInterface.OnClickListener {

    final SPlatformWrapper wrapper;

    SPlatformWrapperClosure15(SPlatformWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        wrapper.notifyPayFailure(LoginCallback.payFailed());
    }
}
