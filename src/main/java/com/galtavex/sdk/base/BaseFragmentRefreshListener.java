/*
 * Drives a BaseFragment's modal LoadingDialog from refreshStatus. LOADING shows it, and every
 * other status, including empty or error, dismisses it.
 */
package com.galtavex.sdk.base;

import com.galtavex.sdk.net.ObservableLoadStatus;

final class BaseFragmentRefreshListener implements ObservableLoadStatus.LoadStatusListener {
    final BaseFragment fragment;

    BaseFragmentRefreshListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStatusChanged(ObservableLoadStatus.LoadStatus status) {
        switch (status) {
            case LOADING_STATUS_LOADING:
                fragment.showLoadingDialog();
                break;
            default:
                fragment.dismissLoadingDialog();
                break;
        }
    }
}
