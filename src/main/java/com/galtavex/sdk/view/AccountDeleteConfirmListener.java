/*
 * Runs the deletion once the user confirms. It removes the record from the adapter's backing list,
 * refreshes the dropdown, then removes the record from the account store. Cancelling does nothing.
 */
package com.galtavex.sdk.view;

import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.view.dialog.ConfirmDialog;

final class AccountDeleteConfirmListener implements ConfirmDialog.ConfirmCallback {

    private final AccountDeleteClickListener clickListener;

    /**
     * 账号记录
     */
    private final AccountStore.AccountRecord account;

    AccountDeleteConfirmListener(AccountDeleteClickListener accountDeleteClickListener, AccountStore.AccountRecord account) {
        this.clickListener = accountDeleteClickListener;
        this.account = account;
    }

    @Override
    public final void onSure() {
        // This is the same list object that the adapter counts and indexes, so removing from it
        // before notifyDataSetChanged keeps getCount and getItem consistent.
        clickListener.adapter.accounts.remove(account);
        clickListener.adapter.notifyDataSetChanged();
        AccountStore.getInstance().removeAccount(account);
    }

    @Override
    public final void onCancel() {

    }
}
