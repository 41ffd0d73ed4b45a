/*
 * Claim tap for a gift without a code. With codes remaining, it asks the API to claim the gift for
 * the current sub-account and hands the result to GiftReceiveCallback. Otherwise it only shows a
 * toast that the gift has been fully claimed.
 */
package com.galtavex.sdk.view;

import android.view.View;

import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.RedeemCode;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.widget.KWGiftReceiveProgressView;

final class GiftReceiveClickListener implements View.OnClickListener {

    private final GiftListAdapter adapter;

    /**
     * 礼包剩余数量
     */
    private final int remain;

    /**
     * 礼包视图
     */
    private final KWGiftReceiveProgressView progressView;

    /**
     * 当前礼包
     */
    private final RedeemCode redeemCode;

    GiftReceiveClickListener(GiftListAdapter adapter, int remain, KWGiftReceiveProgressView progressView, RedeemCode redeemCode) {
        this.adapter = adapter;
        // The remaining count as of the last bind. A refresh rebuilds the listener with a new
        // value.
        this.remain = remain;
        this.progressView = progressView;
        this.redeemCode = redeemCode;
    }

    @Override
    public final void onClick(View v) {
        if (remain > 0) {
            final GiftListFragment fragment = adapter.fragment;

            fragment.getMainApi()
                    .receiveGift(redeemCode.getRedeemId(), DataStore.getUser().getCurrentSubAccountId())
                    .enqueue(fragment.getClass().getName(),
                            new GiftReceiveCallback(fragment, fragment.getRefreshStatus(), progressView, redeemCode));
        } else {
            // No request is sent when the count bound into the row is zero or less.
            ToastUtils.show("该礼包已被领完");
        }
    }
}
