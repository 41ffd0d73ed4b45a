/*
 * Reloads the forum's comment list from the first page whenever the local refresh broadcast that
 * ForumFragment registers for arrives.
 */
package com.galtavex.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshReceiver extends BroadcastReceiver {
    final ForumFragment fragment;

    RefreshReceiver(ForumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.loadComments(true);
    }
}
