/*
 * Click handler for a gift whose code is already held. It copies that code to the clipboard and
 * shows a copied toast, using the adapter's fragment for the string lookup.
 */
package com.galtavex.sdk.view;

import android.view.View;

import com.galtavex.sdk.data.RedeemCode;
import com.galtavex.sdk.tools.KeyboardUtils;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;

final class GiftCodeCopyListener implements View.OnClickListener {

    private final GiftListAdapter adapter;

    /**
     * 当前礼包
     */
    private final RedeemCode redeemCode;

    GiftCodeCopyListener(GiftListAdapter adapter, RedeemCode redeemCode) {
        this.adapter = adapter;
        this.redeemCode = redeemCode;
    }

    @Override
    public final void onClick(View v) {
        KeyboardUtils.copyToClipboard(redeemCode.getCode());
        ToastUtils.show(ResourceUtils.getString(adapter.fragment.getContext(), "kw_code_copy"));
    }
}
