/*
 * Passes each update.user local broadcast to the fragment's refreshUserInfo, so the edit screen
 * repaints from DataStore whenever the user changes.
 */
package com.galtavex.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UpdateUserReceiver extends BroadcastReceiver {
    final EditUserInfoFragment fragment;

    UpdateUserReceiver(EditUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.fragment.refreshUserInfo();
    }
}
