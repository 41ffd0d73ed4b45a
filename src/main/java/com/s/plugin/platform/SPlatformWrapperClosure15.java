package com.s.plugin.platform;

import android.content.DialogInterface;

import com.s.plugin.platform.model.ErrorMessages;

class SPlatformWrapperClosure15 implements DialogInterface.OnClickListener {

    final SPlatformWrapper wrapper;

    SPlatformWrapperClosure15(SPlatformWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        wrapper.notifyPayFailed(ErrorMessages.createDefaultPayError());
    }
}
