/*
 * Drives a BaseActivity's modal loading dialog from refreshStatus. LOADING shows it, and every
 * other status, including empty and error, dismisses it, so a failed refresh doesn't leave it up.
 */
package com.galtavex.sdk.base;

import com.galtavex.sdk.net.ObservableLoadStatus;

final class BaseActivityRefreshListener implements ObservableLoadStatus.LoadStatusListener {
    final BaseActivity activity;

    BaseActivityRefreshListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStatusChanged(ObservableLoadStatus.LoadStatus status) {
        switch (status) {
            case LOADING_STATUS_LOADING:
                activity.showLoadingDialog();
                break;
            default:
                activity.dismissLoading();
                break;
        }
    }
}
