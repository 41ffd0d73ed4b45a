/*
 * Dialog button handler for failed initialization. Clearing initStarted lets a later initPlatform
 * call run init again, and the login failure is reported with code 11.
 */
package com.s.plugin.platform;

import android.content.DialogInterface;

import com.s.plugin.platform.model.ErrorMessages;

class InitFailedClickListener implements DialogInterface.OnClickListener {
    final SPlatformWrapper wrapper;

    InitFailedClickListener(SPlatformWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SPlatformWrapper.setInitialized(wrapper, false);
        wrapper.onLoginFailed(new ErrorMessages(11, "初始化失败"));
    }
}
