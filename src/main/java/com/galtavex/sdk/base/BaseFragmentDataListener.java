/*
 * Maps a BaseFragment's dataStatus changes onto its StatusLayoutHelper, like the activity listener
 * but with no opt-out for the error view.
 */
package com.galtavex.sdk.base;

import com.galtavex.sdk.net.ObservableLoadStatus;

final class BaseFragmentDataListener implements ObservableLoadStatus.LoadStatusListener {
    final BaseFragment fragment;

    BaseFragmentDataListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStatusChanged(ObservableLoadStatus.LoadStatus status) {
        switch (status) {
            case LOADING_STATUS_LOADING:
                fragment.statusHelper.showLoadingView();
                break;
            case LOADING_STATUS_LOADED:
                // Hides the status views once loadCount equals loadTarget; otherwise it counts
                // this LOADED. For example, a target of 1 hides them on the second event.
                if (fragment.loadCount == fragment.loadTarget) {
                    fragment.statusHelper.hideAll();
                } else {
                    fragment.loadCount++;
                }
                break;
            case LOADING_STATUS_LOAD_ERROR:
                fragment.statusHelper.showErrorView();
                break;
            case LOADING_STATUS_LOAD_EMPTY:
                // If the fragment disallows the empty view, only the loading view goes away and
                // the content stays visible.
                if (fragment.allowEmptyView()) {
                    fragment.statusHelper.showEmptyView();
                } else {
                    fragment.statusHelper.hideLoadingView();
                }
                break;
            default:
                fragment.statusHelper.hideLoadingView();
                break;
        }
    }
}
