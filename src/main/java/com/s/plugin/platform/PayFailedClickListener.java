/*
 * Dialog button handler that dismisses the dialog and reports a payment failure to the wrapper,
 * using the default pay error from ErrorMessages.
 */
package com.s.plugin.platform;

import android.content.DialogInterface;

import com.s.plugin.platform.model.ErrorMessages;

class PayFailedClickListener implements DialogInterface.OnClickListener {

    final SPlatformWrapper wrapper;

    PayFailedClickListener(SPlatformWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        wrapper.notifyPayFailed(ErrorMessages.createDefaultPayError());
    }
}
