/*
 * Dialog button handler that dismisses the dialog and passes the switch-account error to
 * handleError. doAccountSwitch reports the same error when the KwSDK logout fails.
 */
package com.s.plugin.platform;

import android.content.DialogInterface;

import com.s.plugin.platform.model.ErrorMessages;

class SwitchAccountFailedClickListener implements DialogInterface.OnClickListener {

    final SPlatformWrapper wrapper;

    SwitchAccountFailedClickListener(SPlatformWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        wrapper.handleError(ErrorMessages.createSwitchAccountError());
    }
}
