/*
 * Dialog button handler that dismisses the dialog and calls the wrapper's logout. Unlike the
 * account-switch paths, it does not start a new login.
 */
package com.s.plugin.platform;

import android.content.DialogInterface;

class LogoutClickListener implements DialogInterface.OnClickListener {

    final SPlatformWrapper wrapper;

    LogoutClickListener(SPlatformWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        wrapper.logout();
    }
}
