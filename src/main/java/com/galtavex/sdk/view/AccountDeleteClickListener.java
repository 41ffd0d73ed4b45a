/*
 * Handles a tap on an account row's close icon by opening a confirmation dialog that asks whether
 * to delete the account. Removal happens only if the user confirms, in
 * AccountDeleteConfirmListener.
 */
package com.galtavex.sdk.view;

import android.view.View;

import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.view.dialog.ConfirmDialog;

final class AccountDeleteClickListener implements View.OnClickListener {

    /**
     * Package-visible so the confirm listener can reach the adapter's list and context.
     */
    final AccountListAdapter adapter;

    private final AccountStore.AccountRecord account;

    AccountDeleteClickListener(AccountListAdapter adapter, AccountStore.AccountRecord record) {
        this.adapter = adapter;
        this.account = record;
    }

    @Override
    public final void onClick(View v) {
        new ConfirmDialog(adapter.context, "确定删除此账号？", new AccountDeleteConfirmListener(this, account)).show();
    }
}
