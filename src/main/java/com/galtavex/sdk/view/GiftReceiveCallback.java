/*
 * Handles a successful gift claim. It writes the returned code and received count into the listed
 * RedeemCode, so the next bind takes the code branch. It then copies the code, refreshes the list
 * and shows a success toast.
 */
package com.galtavex.sdk.view;

import com.galtavex.sdk.net.ObservableLoadStatus;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.data.RedeemCode;
import com.galtavex.sdk.tools.KeyboardUtils;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.widget.KWGiftReceiveProgressView;

final class GiftReceiveCallback extends ResponseCallback {

    private final GiftListFragment fragment;
    private final KWGiftReceiveProgressView progressView;
    private final RedeemCode redeemCode;

    GiftReceiveCallback(GiftListFragment fragment, ObservableLoadStatus observableLoadStatus, KWGiftReceiveProgressView progressView, RedeemCode redeemCode) {
        super(observableLoadStatus);
        this.fragment = fragment;
        this.progressView = progressView;
        this.redeemCode = redeemCode;
    }

    @Override
    protected final void onSuccess(Object o) {
        RedeemCode giftCode = (RedeemCode) o;

        // Base handling runs first, with the status object passed to the constructor.
        super.onSuccess(giftCode);

        // State 2 is the claimed state, matching rows that already hold a code.
        progressView.setGiftState(2);
        redeemCode.setCode(giftCode.getCode());
        redeemCode.setReceiveCodeNum(giftCode.getReceiveCodeNum());
        KeyboardUtils.copyToClipboard(giftCode.getCode());
        // A rebind is needed because getView chooses the row's text and listener from whether the
        // code is empty.
        fragment.adapter.notifyDataSetChanged();
        ToastUtils.show(ResourceUtils.getString(fragment.getContext(), "kw_success_copy_gift"));
    }
}
