/*
 * Maps each dataStatus change of a BaseActivity onto its StatusLayoutHelper, using the activity's
 * allow flags and load counters.
 */
package com.galtavex.sdk.base;

import com.galtavex.sdk.net.ObservableLoadStatus;

final class BaseActivityDataListener implements ObservableLoadStatus.LoadStatusListener {
    final BaseActivity activity;

    BaseActivityDataListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStatusChanged(ObservableLoadStatus.LoadStatus status) {
        switch (status) {
            case LOADING_STATUS_LOAD_EMPTY:
                // When the activity disallows the empty or error view, only the loading view is
                // hidden and the page content stays in front.
                if (activity.allowEmptyView()) {
                    activity.statusHelper.showEmptyView();
                } else {
                    activity.statusHelper.hideLoadingView();
                }
                break;
            case LOADING_STATUS_LOAD_ERROR:
                if (activity.allowErrorView()) {
                    activity.statusHelper.showErrorView();
                } else {
                    activity.statusHelper.hideLoadingView();
                }
                break;
            case LOADING_STATUS_LOADING:
                activity.statusHelper.showLoadingView();
                break;
            case LOADING_STATUS_LOADED:
                // The status views are hidden only once loadCount has caught up with loadTarget;
                // with the default target 0, the first LOADED hides them.
                if (activity.loadCount == activity.loadTarget) {
                    activity.statusHelper.hideAll();
                } else {
                    activity.loadCount++;
                }
                break;
            default:
                activity.statusHelper.hideLoadingView();
                break;
        }
    }
}
