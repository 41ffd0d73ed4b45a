/*
 * Shows a BaseDialog's loading overlay while its dataStatus is LOADING and dismisses it on any
 * other status, logging each change first. Empty and error results have no separate views here.
 */
package com.galtavex.sdk.base;

import com.galtavex.sdk.net.ObservableLoadStatus;
import com.galtavex.sdk.tools.Logger;

final class BaseDialogDataListener implements ObservableLoadStatus.LoadStatusListener {
    final BaseDialog dialog;

    BaseDialogDataListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onStatusChanged(ObservableLoadStatus.LoadStatus status) {
        Logger.log("BaseDialog", "OnChanged() called with: loading = [" + status + "]");
        switch (status) {
            case LOADING_STATUS_LOADING:
                dialog.showLoadingDialog();
                break;
            default:
                dialog.dismissLoadingDialog();
                break;
        }
    }
}
