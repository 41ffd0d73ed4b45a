/*
 * Finishes the BaseActivity that created it for any broadcast it is given; BaseActivity registers
 * it locally for the logout action.
 */
package com.galtavex.sdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// finish on logout
final class BaseActivityLogoutReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    BaseActivityLogoutReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
